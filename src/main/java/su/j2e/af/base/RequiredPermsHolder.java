package su.j2e.af.base;

import android.app.Activity;

public interface RequiredPermsHolder {
	String[] getRequiredPerms();
	/** started when a required permission is missing */
	Class<? extends Activity> getPermsActivity();
}
