/*
 * Plain holder of a user profile's strings and numbers in public fields. The savers read and write
 * its name, score, level, password, phone and email.
 */
package unnamed;

public final class ProfileData
{
	public String sessionKey;
	public String name;
	public String email;
	public String phone;
	public String password;
	public String address;
	public String city;
	public String country;
	public byte kind;
	public String note;
	public int rank;
	public int level;
	public String avatar;
	public int count;
	public int score;
	public int serverId;
	public String guildName;
	public String title;
}
