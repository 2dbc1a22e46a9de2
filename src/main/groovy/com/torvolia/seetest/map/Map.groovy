/*
 * Collects constant locator strings for test steps plus device and app identifiers; a prefix such
 * as css=, xpath=, name= or text= picks the lookup method, and bare strings are plain labels.
 */
package com.torvolia.seetest.map

public class Map {
	
	public static final String btnConfirm="Confirm"
	public static final String btnResume="text=Resume"
	public static final String lnkPickList="text=PICK LIST"
    public static final String edtUserName="name=username"
	public static final String edtPassword="name=password"
	public static final String btnSignIn="Sign In"
	public static final String textStore="Select a Store"
	public static final String btnLogOut="css=DIV.x-button.x-button-plain.x-layout-box-item.x-stretched.profile-btn"
	/**
	 * Matches the logout button only while it also has the globalmenubtn-pressed class.
	 */
	public static final String btnLogOutCollaps="css=DIV.x-button.x-button-plain.x-layout-box-item.x-stretched.profile-btn.globalmenubtn-pressed"
	public static final String lnkLogOut="text=Logout"
	public static final String lnkCustomerOrder="Customer Orders"
	public static final String lnkPick="Pick"
	public static final String btncontextualMenu ="css=div[class*='contextual-menu-btn']"
	public static final String lnkSort ="xpath=//*[@text='Sort']"
	public static final String btnDone = "Done"
	public static final String chkLeftCheckBox = "css=DIV.checkbox_nonticked"
	/**
	 * Device and app identifiers, not element locators.
	 */
	public static final String device = "ios_app:iPhone"
	public static final String app="com.torvolia.phonetop"
	/**
	 * Matches elements whose text contains the signing-in message.
	 */
	public static final String maskString=  "xpath=//*[contains(@text,'Signing in...')]"
	
}
