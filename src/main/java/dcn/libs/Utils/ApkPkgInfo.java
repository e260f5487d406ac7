/*
 * Plain holder for an app's icon, name, package name and version.
 */
package dcn.libs.Utils;

import android.graphics.drawable.Drawable;

public class ApkPkgInfo {
    public Drawable icon;
    public String name;
    public String pkgName;
    public String version;
}
