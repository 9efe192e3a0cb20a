/*
 * Runs one shell command on a reader over SSH and returns its exit status and output. Each call
 * opens its own session and exec channel, reads the output to its end, waits for the channel to
 * close, and then disconnects both, whether or not it failed.
 */
package com.jalrovik.uhf;

import com.jalrovik.log.Logger;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs commands on a Speedway reader's console (RShell) over SSH, with the reader's console account.
 */
public final class ReaderConsoleSSH {

	private static final int SSH_PORT = 22;
	private static final String USER = "root";
	private static final String PASSWORD = "impinj";
	private static final int TIMEOUT_MILLIS = 10000;

	private ReaderConsoleSSH() {
	}

	public static DTOReaderConsoleSSHResponse executeCommand(String ipAddress, String command) {
		Session session = null;
		ChannelExec channel = null;
		try {
			session = new JSch().getSession(USER, ipAddress, SSH_PORT);
			session.setPassword(PASSWORD);
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(TIMEOUT_MILLIS);

			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			// The stream is taken before connect so that output the command prints right after it
			// starts is not lost.
			InputStream in = channel.getInputStream();
			channel.connect(TIMEOUT_MILLIS);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// The exit status is set only once the channel has closed, and the end of the output
			// can come first, so the loop polls every 50 ms.
			while (!channel.isClosed()) {
				Thread.sleep(50);
			}
			return new DTOReaderConsoleSSHResponse(channel.getExitStatus(), out.toString(StandardCharsets.UTF_8));
		} catch (Exception e) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("Command '" + command + "' could not be run on reader " + ipAddress + ": " + e.getMessage());
			}
			return new DTOReaderConsoleSSHResponse(-1, "");
		} finally {
			if (channel != null) {
				channel.disconnect();
			}
			if (session != null) {
				session.disconnect();
			}
		}
	}
}
