package schoolserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A device session of the stand-in school server: made by "login", bound to an account by "auth".
 */
public class Session {

	public final int id;
	public final String androidId;
	/** Null until auth. */
	public SchoolState.Account account;
	/** The child chosen at auth (iUserID). */
	public int childId;
	/** Registration in progress on this device (PRegister without children, then CheckUser and CheckCard). */
	public SchoolState.Account registering;
	public int checkedChild;
	/** Cards accepted by CheckCard, bound to the registering account by the final save. */
	public final List<String[]> checkedCards = new ArrayList<String[]>();

	Session(int id, String androidId) {
		this.id = id;
		this.androidId = androidId;
	}
}
