package com.jalrovik.uhf;

/**
 * The answer of a command run on a reader's console over SSH: the command's exit status
 * (-1 when it could not be run) and what it printed.
 */
public class DTOReaderConsoleSSHResponse {

	private int status;
	private String message;

	public DTOReaderConsoleSSHResponse(int status, String message) {
		this.status = status;
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
