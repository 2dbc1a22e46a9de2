/*
 * Bundles mobile test steps. Most helpers pass one action to the shared Wrapper in wr, then pause
 * for gSleepTime plus an optional extra delay, so the next step starts against a settled screen.
 * Nearly every action comes as a plain and a native pair, which differ only in calling the
 * Wrapper's native* counterpart. List lookups build their locator by prefixing "text=" to a
 * visible label. Date helpers build Ext JS script strings and run them inside the hybrid app, and
 * the property loaders fill the shared prop field from classpath files.
 */
package com.torvolia.seetest.util

import com.torvolia.seetest.map.Map

import org.testng.Assert

public class MobileUtil {
	/**
	 * Single Wrapper instance that every device action in the class goes through; the setDevice*
	 * methods call setDevice on it before launching.
	 */
	public Wrapper wr = new Wrapper()
	/**
	 * Holds the latest found or check result; logOut asserts on it and the checkTextInElement pair
	 * return it.
	 */
	boolean rc
	/**
	 * Base pause in milliseconds. Callers add timeAddUpToDefaultSleepTime, so 0 gives 800 ms and
	 * 200 gives 1000 ms.
	 */
	public final static int gSleepTime = 800
	/**
	 * Replaced by each load*PropFile call, so it holds only the most recently loaded file.
	 */
	public Properties prop

	/**
	 * Closes the app before launching it, so each test starts from a fresh launch. The quoted name
	 * on the next line is an ordinary Groovy dynamic call to applicationClose.
	 */
	public void setDeviceAndLaunchApp(String device, String app,int timeAddUpToDefaultSleepTime=0)
	{
		wr.setDevice(device)
		wr."applicationClose"(app)
		wr.launch(app)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	/**
	 * Installs a fixed package id whatever app is passed, then launches app, pausing after both
	 * steps.
	 */
	public void setDeviceInstallAndLaunchApp(String device,String app,int timeAddUpToDefaultSleepTime=0)
	{
		wr.setDevice(device)
		wr.install("com.torvolia.phonetop")
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
		wr.launch(app)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	public void clickElement(String Element,int timeAddUpToDefaultSleepTime=0)
	{
		wr.click(Element)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	public void nativeClickElement(String Element,int timeAddUpToDefaultSleepTime=0)
	{
		wr.nativeClick(Element)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	/**
	 * Turns a label into a text locator, e.g. "OK" becomes "text=OK".
	 */
	public void clickElementByLabel(String ElementLabel,int timeAddUpToDefaultSleepTime=0)
	{
		wr.click("text="+ElementLabel)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	public void nativeClickElementByLabel(String ElementLabel,int timeAddUpToDefaultSleepTime=0)
	{
		wr.nativeClick("text="+ElementLabel)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	/**
	 * Five-argument form fills index with 0 and forwards to the six-argument overload further
	 * down.
	 */
	public void swipDownToClickInList(String valueToBeSearched,int offset,int swiptime,int delay,int roundtoswap)
	{
		swipDownToClickInList(valueToBeSearched,offset,swiptime,0,delay,roundtoswap)
	}
	public void nativeSwipDownToClickInList(String valueToBeSearched,int offset,int swiptime,int delay,int roundtoswap)
	{
		nativeSwipDownToClickInList(valueToBeSearched,offset,swiptime,0,delay,roundtoswap)
	}

	/**
	 * Order matters: fill both fields, pause 3 s, tap sign-in, then wait up to 90000 ms for the
	 * mask to vanish. The bare sleep(3000) is Groovy's own sleep, not the Wrapper's.
	 */
	public void logInToApp(String username, String password,int timeAddUpToDefaultSleepTime=0)
	{
		wr.elementSendText(Map.edtUserName, username)
		wr.elementSendText(Map.edtPassword, password)
		sleep(3000)
		clickElementByLabel(Map.btnSignIn,timeAddUpToDefaultSleepTime)
		wr.waitForElementToVanish(Map.maskString,0,90000)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	/**
	 * Passes gSleepTime+extra as the extra to clickElement, so each click waits 2*gSleepTime+extra
	 * (1600 ms by default). Then it fails the TestNG test unless the sign-in button is found.
	 */
	public void logOut(int timeAddUpToDefaultSleepTime=0)
	{
		clickElement(Map.btnLogOut,gSleepTime+timeAddUpToDefaultSleepTime)
		clickElement(Map.lnkLogOut,gSleepTime+timeAddUpToDefaultSleepTime)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
		rc=wr.isElementFound(Map.btnSignIn)
		Assert.assertEquals(rc, true, "Log Out not successful")
	}

	/**
	 * Uses a fixed 8000 ms pause, with no extra-delay parameter.
	 */
	public void backToSignInPage(String app)
	{
		wr.applicationClose(app)
		wr.launch(app)
		wr.sleep(8000)
	}

	public void backToHomePageReLogin(String app,String username,String password,int timeAddUpToDefaultSleepTime=0)
	{
		backToSignInPage(app)
		logInToApp(username, password,timeAddUpToDefaultSleepTime)

	}

	public void backToHomePage(int noOfTimesBackNeedToBeClicked,int timeAddUpToDefaultSleepTime=0)
	{
	}

	/**
	 * Passes false as the last flag to swipeWhileNotFound; the click variants pass true.
	 */
	public void swipDownToFindInList(String valueToBeSearched)
	{
		wr.swipeWhileNotFound("Down","text="+valueToBeSearched , false)
		wr.sleep(gSleepTime)
	}

	public void nativeSwipDownToFindInList(String valueToBeSearched)
	{
		wr.nativeSwipeWhileNotFound("Down","text="+valueToBeSearched , false)
		wr.sleep(gSleepTime)
	}

	public void swipDownToClickInList(String valueToBeSearched,int timeAddUpToDefaultSleepTime=0)
	{
		wr.swipeWhileNotFound("Down","text="+valueToBeSearched , true)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	public void nativeSwipDownToClickInList(String valueToBeSearched,int timeAddUpToDefaultSleepTime=0)
	{
		wr.nativeSwipeWhileNotFound("Down","text="+valueToBeSearched , true)
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}
	/**
	 * Pauses a fixed 1000 ms rather than gSleepTime.
	 */
	public void swipDownToClickInList(String valueToBeSearched,int offset,int swiptime,int index,int delay,int roundtoswap)
	{
		wr.swipeWhileNotFound("Down",offset,swiptime,"text="+valueToBeSearched , index,delay,roundtoswap,true)
		wr.sleep(1000)
	}
	public void nativeSwipDownToClickInList(String valueToBeSearched,int offset,int swiptime,int index,int delay,int roundtoswap)
	{
		wr.nativeSwipeWhileNotFound("Down",offset,swiptime,"text="+valueToBeSearched , index,delay,roundtoswap,true)
		wr.sleep(1000)
	}
	/**
	 * Makes up to 15 rounds. If the text is visible it clicks it and returns; otherwise it swipes
	 * the list element down once. After 15 misses it returns with no click and no error. Because
	 * index has a default, callers may omit it and pass four arguments.
	 */
	public void swipListToClickOnText(String elementToBeSwiped,String valueToBeSearched,int index=0,int offset,int swipetime)
	{
		wr.sleep(2000)
		for(int i=0;i<15;i++)
		{
			if(wr.waitForElement("text="+valueToBeSearched))
			{
				clickElement("text="+valueToBeSearched)
				return
			}
			wr.elementSwipe(elementToBeSwiped,"Down", index, offset, swipetime)
		}
	}
	public void nativeSwipListToClickOnText(String elementToBeSwiped,String valueToBeSearched,int index=0,int offset,int swipetime)
	{
		wr.sleep(2000)
		for(int i=0;i<15;i++)
		{
			if(wr.nativeWaitForElement("text="+valueToBeSearched))
			{
				nativeClickElement("text="+valueToBeSearched)
				return
			}
			wr.nativeElementSwipe(elementToBeSwiped,"Down", index, offset, swipetime)
		}
	}
	/**
	 * Reads the whole list's text and checks that indexOf finds the text; e.g. "Apple Pear"
	 * searched for "Pear" gives 6, and for "Apple" 0, so true.
	 */
	public boolean isTextFoundInList(String list,String textToBeSearched)
	{
		wr.sleep(2000)
		String str=wr.elementGetText(list)
		if(str.indexOf(textToBeSearched)>=0){
			return true
		}
		return false
	}
	public boolean nativeIsTextFoundInList(String list,String textToBeSearched)
	{
		wr.sleep(2000)
		String str=wr.nativeElementGetText(list)
		if(str.indexOf(textToBeSearched)>=0){
			return true
		}
		return false
	}


	/**
	 * Swipes until the label is visible without clicking it, then clicks the checkBox element on
	 * the label's left.
	 */
	public void searchAndtickLeftCheckBoxInList(String valueToBeSearched,String checkBox)
	{
		wr.sleep(gSleepTime)
		wr.swipeWhileNotFound("Down","text="+valueToBeSearched,false)
		wr.clickIn("text="+valueToBeSearched, "Left", checkBox)
		wr.sleep(gSleepTime)
	}

	public void nativeSearchAndtickLeftCheckBoxInList(String valueToBeSearched,String checkBox)
	{
		wr.sleep(gSleepTime)
		wr.nativeSwipeWhileNotFound("Down","text="+valueToBeSearched,false)
		wr.nativeClickIn("text="+valueToBeSearched, "Left", checkBox)
		wr.sleep(gSleepTime)
	}

	/**
	 * Same as the checkbox helper, but clicks the given element on the label's right.
	 */
	public void searchAndtickRightElementInList(String valueToBeSearched,String Element)
	{
		wr.sleep(gSleepTime)
		wr.swipeWhileNotFound("Down","text="+valueToBeSearched,false)
		wr.clickIn("text="+valueToBeSearched, "Right", Element)
		wr.sleep(gSleepTime)
	}

	public void nativeSearchAndtickRightElementInList(String valueToBeSearched,String Element)
	{
		wr.sleep(gSleepTime)
		wr.nativeSwipeWhileNotFound("Down","text="+valueToBeSearched,false)
		wr.nativeClickIn("text="+valueToBeSearched, "Right", Element)
		wr.sleep(gSleepTime)
	}

	/**
	 * Returns true when the element's text contains textToBeChecked and stores the result in rc;
	 * e.g. "Qty: 5" checked for "5" gives true.
	 */
	public boolean checkTextInElement(String Element,String textToBeChecked)
	{
		String str= wr.elementGetText(Element)
		if(str.indexOf(textToBeChecked)!=-1){
			return (rc=true)
		}
		return (rc=false)
	}

	public boolean nativeCheckTextInElement(String Element,String textToBeChecked)
	{
		String str= wr.nativeElementGetText(Element)
		if(str.indexOf(textToBeChecked)!=-1){
			return (rc=true)
		}
		return (rc=false)
	}

	/**
	 * Strings go straight into a JavaScript new Date call, so MM follows JavaScript's zero-based
	 * months: setDate("2014","0","5") builds new Date(2014,0,5). Only the first component matching
	 * the query is set.
	 */
	public void setDate(String YYYY,String MM,String DD)
	{
		wr.hybridRunJavascript("var dateItem=Ext.ComponentQuery.query('container[itemId=\"checkinactivity\"] [itemId=\"date\"]')[0];dateItem.setValue(new Date("+YYYY+","+MM +","+DD +"));")
		wr.sleep(gSleepTime)
	}
	
	/**
	 * Finds the effStartDateTime field with Ext.Viewport.down and sets it from six caller values.
	 */
	public void LmSetStartDateTime(String year,String month,String day,String hours,String min,String sec)
	{
		wr.hybridRunJavascript("var startDate = Ext.Viewport.down('[itemId=\"effStartDateTime\"]');"
			+"d1 = new Date("+ year +"," + month +"," + day +"," + hours +"," + min +"," + sec +");"
			+"startDate.setValue(d1);")
		wr.sleep(gSleepTime)
	}
	
	/**
	 * Mirrors the start helper for the effEndDateTime field.
	 */
	public void LmSetEndDateTime(String year,String month,String day,String hours,String min,String sec)
	{
		wr.hybridRunJavascript("var endDate = Ext.Viewport.down('[itemId=\"effEndDateTime\"]');"
			+"d2 = new Date("+ year +"," + month +"," + day +"," + hours +"," + min +"," + sec +");"
			+"endDate.setValue(d2);")
		wr.sleep(gSleepTime)
	}

	/**
	 * The date part of the built Date is constant; only HH and MM come from the caller.
	 */
	public void setTime(String HH,String MM)
	{
		wr.hybridRunJavascript("var timeItem=Ext.ComponentQuery.query('container[itemId=\"checkinactivity\"] [itemId=\"time\"]')[0];timeItem.setValue(new Date(2014,01,28,"+HH +","+MM +"));")
		wr.sleep(gSleepTime)
	}

	/**
	 * Clicks only when the element is present, but pauses either way, so timing is the same
	 * whether or not it was found.
	 */
	public void clickIfElementFound(String Element,int timeAddUpToDefaultSleepTime=0)
	{
		if(wr.isElementFound(Element))
		{
			wr.click(Element)
		}
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	public void nativeClickIfElementFound(String Element,int timeAddUpToDefaultSleepTime=0)
	{
		if(wr.nativeIsElementFound(Element))
		{
			wr.nativeClick(Element)
		}
		wr.sleep(gSleepTime+timeAddUpToDefaultSleepTime)
	}

	/**
	 * Resolves the file with the system class loader under testdata/properties/. If the file is
	 * missing, url is null and opening it throws; the catch prints that and returns an empty
	 * Properties.
	 */
	public Properties loadPropFile(String Propfilename){
		prop = new Properties()
		URL url = ClassLoader.getSystemResource("testdata/properties/"+Propfilename)
		try{
			url.withInputStream(prop.&load)
		}catch(Exception e){
			e.printStackTrace()
		}
		return prop
	}

	/**
	 * Same pattern as loadPropFile, with Env.properties fixed as the file name.
	 */
	public Properties loadEnvPropFile(){
		prop = new Properties()
		URL url = ClassLoader.getSystemResource("testdata/properties/Env.properties")
		try{
			url.withInputStream(prop.&load)
		}catch(Exception e){
			e.printStackTrace()
		}
		return prop
	}
	/**
	 * Same pattern, with GlobalSeeTest.properties fixed as the file name.
	 */
	public Properties loadSeeTestPropFile(){
		prop = new Properties()
		URL url = ClassLoader.getSystemResource("testdata/properties/GlobalSeeTest.properties")
		try{
			url.withInputStream(prop.&load)
		}catch(Exception e){
			e.printStackTrace()
		}
		return prop
	}

	/**
	 * Swipes noOfTimes times with a pause after each; zero or negative counts do nothing.
	 */
	public void swipeListUp(int noOfTimes,int delayBetweenSwip)
	{
		for (int x=0; x<noOfTimes ; x++)
		{
			wr.swipe("Up")
			wr.sleep(delayBetweenSwip)

		}

	}

	public void swipeListDown(int noOfTimes,int delayBetweenSwip)
	{
		for (int x=0; x<noOfTimes ; x++)
		{
			wr.swipe("Down")
			wr.sleep(delayBetweenSwip)

		}

	}

	public void swipeListRight(int noOfTimes,int delayBetweenSwip)
	{
		for (int x=0; x<noOfTimes ; x++)
		{
			wr.swipe("Right")
			wr.sleep(delayBetweenSwip)

		}

	}

	// Triggers the device scan key by sending raw input events through adb
	public void scanBarCodeMC40()
	{
		wr.run("adb shell \"sendevent /dev/input/event2 1 311 1;sendevent /dev/input/event2 0 0 0;"+
				"sendevent /dev/input/event2 1 311 2;sendevent /dev/input/event2 1 311 1;sendevent /dev/input/event2 1 311 2;"+
				"sendevent /dev/input/event2 1 311 1;sendevent /dev/input/event2 1 311 2;sendevent /dev/input/event2 1 311 1;"+
				"sendevent /dev/input/event2 1 311 2;sendevent /dev/input/event2 1 311 1;sendevent /dev/input/event2 1 311 2;"+
				"sendevent /dev/input/event2 1 311 1;sendevent /dev/input/event2 1 311 0;sendevent /dev/input/event2 0 0 0;\"")
	}

	/**
	 * Runs tasklist and reads its output line by line. Each line containing "firefox" starts a
	 * forced taskkill of firefox.exe, without waiting for it to finish. These are Windows
	 * commands.
	 */
	public void killFirefoxBrowserInstance() throws IOException
	{   
		Process P = Runtime.getRuntime().exec("tasklist")
		BufferedReader reader = new BufferedReader(new InputStreamReader(P.getInputStream()))
		String Line = null
		while ((Line = reader.readLine()) != null)
		{
			if (Line.contains("firefox"))
			{
				Runtime.getRuntime().exec("taskkill /im firefox.exe /f")
			}
		}
	}
}
