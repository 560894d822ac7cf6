/*
 * Plain record of a name, summary, detail and icon path string.
 */
package unnamed;

public final class ServerInfo {
    public String name;

    public String summary;

    public String detail;

    public String iconPath;
}
