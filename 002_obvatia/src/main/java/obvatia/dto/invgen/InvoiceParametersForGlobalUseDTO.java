package obvatia.dto.invgen;

import java.io.Serializable;

/** The parameters of an invoice run that hold for all its objects: the client dialog that started it and the dialog's callback object. */
public class InvoiceParametersForGlobalUseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dialogcode;

	private Object callbackobject;

	public String getDialogcode() {
		return dialogcode;
	}

	public void setDialogcode(String dialogcode) {
		this.dialogcode = dialogcode;
	}

	/** The client's callback object; none when the run is called through the remote bridge. */
	public Object getCallbackobject() {
		return callbackobject;
	}

	public void setCallbackobject(Object callbackobject) {
		this.callbackobject = callbackobject;
	}
}
