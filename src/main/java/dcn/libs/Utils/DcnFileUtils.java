package dcn.libs.Utils;

/**
 * Declares no members.
 */
public class DcnFileUtils {

}
