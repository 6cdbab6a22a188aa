/*
 * Stand-in for the Volcengine metasec (security) SDK, whose names are obfuscated: its build number.
 */
package ms.bz.bd.c.Pgl;

public class pblz {
    public static int mXmmNmX45 = 1;
}
