package cn.meltazo.e5_wifi.sqlite;

/**
 * 子机的名称和头像，一行一个子机(id 1..15)
 */
public class HeadPhoto {
	private int id;
	private String name;
	/**
	 * Null for a row that getInitPic created and no update has filled since.
	 */
	private byte[] photo;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
