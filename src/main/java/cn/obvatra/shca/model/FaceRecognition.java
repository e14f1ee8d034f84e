/*
 * Plain data holder with four public String fields, md5, verifycode, ret and errormsg, each with a
 * matching getter and setter.
 */
package cn.obvatra.shca.model;

public class FaceRecognition {
	public String md5;
	public String verifycode;
	public String ret;
	public String errormsg;

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

}
