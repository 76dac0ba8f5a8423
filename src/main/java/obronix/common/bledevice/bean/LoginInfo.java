/*
 * Serializable pair of public login and password fields, both empty strings by default.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

/**
 * The stored login: phone number and password. Empty strings mean no login is stored.
 */
public class LoginInfo implements Serializable {
	public String login = "";
	public String pwd = "";

	public LoginInfo() {
		super();
	}

	public LoginInfo(String login, String pwd) {
		super();
		this.login = login;
		this.pwd = pwd;
	}

	@Override
	public String toString() {
		// Leaves pwd out, so logging this object never prints the password.
		return "LoginInfo{login='" + login + "'}";
	}
}
