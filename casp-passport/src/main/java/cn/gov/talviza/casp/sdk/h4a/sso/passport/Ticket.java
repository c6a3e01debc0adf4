package cn.gov.talviza.casp.sdk.h4a.sso.passport;

/**
 * 单点登录返回的ticket信息
 */
public class Ticket {
	private String sid;
	private String ip;
	private String sit;
	private String ln;
	private String abm;
	private String iabm;
	private String mlm;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSit() {
		return sit;
	}

	public void setSit(String sit) {
		this.sit = sit;
	}

	public String getLn() {
		return ln;
	}

	public void setLn(String ln) {
		this.ln = ln;
	}

	public String getAbm() {
		return abm;
	}

	public void setAbm(String abm) {
		this.abm = abm;
	}

	public String getIabm() {
		return iabm;
	}

	public void setIabm(String iabm) {
		this.iabm = iabm;
	}

	public String getMlm() {
		return mlm;
	}

	public void setMlm(String mlm) {
		this.mlm = mlm;
	}
}
