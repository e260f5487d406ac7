/*
 * Callback interface that hands one package name string to the implementer.
 */
package dcn.libs.Utils;

public interface IXsReceviePkgName {
	void receviePkgName(String pkgName);
}
