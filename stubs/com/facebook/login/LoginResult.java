package com.facebook.login;

/** STAND-IN for the Facebook SDK's login result; a stand-in login never succeeds. */
public class LoginResult {
}
