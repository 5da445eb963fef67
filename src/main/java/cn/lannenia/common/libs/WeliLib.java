/*
 * Hands out one lazily created shared instance whose two public methods pass a source string and a
 * length straight to native methods, returning their string results unchanged.
 */
package cn.lannenia.common.libs;

public class WeliLib {
	
	private static WeliLib weliLib;
	
	private WeliLib() {

	}
	
	public static WeliLib getInstance(){
		if(weliLib == null){
			weliLib = new WeliLib();
		}
		return weliLib;
	}
	
	public String doTheEncrypt(String md5Src, int md5Length){
		String outMD5 = doEncrypt(md5Src, md5Length);
		return outMD5;
	}
	
	public String doTheSecrypt(String md5Src, int md5Length){
		String outMD5 = doSecrypt(md5Src, md5Length);
		return outMD5;
	}
	
	private native String doEncrypt(String src, int length);
	
	private native String doSecrypt(String src, int length);
	
	static {
		// Runs once when the class initializes; if the library cannot be loaded, the class fails
		// to initialize and getInstance cannot be reached.
		System.loadLibrary("WeliLib");
	}

}
