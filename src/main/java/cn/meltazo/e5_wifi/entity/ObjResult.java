package cn.meltazo.e5_wifi.entity;

/**
 * 返回结果，AcceptData.getException 把异常信息放在这里
 */
public class ObjResult {
	/**
	 * Stays null until set; Net passes it on as the text of a what 2 message.
	 */
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
