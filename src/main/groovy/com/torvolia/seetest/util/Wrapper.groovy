/*
 * Wraps a SeeTest Client so test code can drive a device through short calls, many of which
 * forward to the client with a fixed zone ("WEB" for plain names, "NATIVE" for the native prefix)
 * and fixed timing values. Loading the class runs the static initializer. It ends Firefox
 * processes, reads Env.properties into the shared static fields and then runs a long
 * reboot-and-install sequence on the configured device, all before any instance exists. Each
 * instance owns its own Client, built from the shared host, port and project directory, while the
 * static helpers open a fresh Client on every call. Many calls catch client exceptions, print them
 * and return false; the verify calls throw them again.
 */
package com.torvolia.seetest.util

import com.experitest.client.Client

public class Wrapper {
	
	/**
	 * Env.properties contents, filled by the static block, which reads the device, app and paths
	 * from it; relaunchSeeTest reads it again later.
	 */
	public static Properties wrEnv
	/**
	 * Agent address used by every Client built here, by instances and static helpers alike. It is
	 * declared above the static block, so host and port are already set when that block runs.
	 */
	public static String host = "localhost"
	public static int port = 8889
	public static String projectBaseDirectory
	public static String device
	public static String application
	public static String installFilePath
	public static String waitdevice
	/**
	 * Set by the constructor and replaced by createClient; every instance method uses it, so it
	 * must not be null when they are called.
	 */
	public Client client = null

	static{
		 
		// Runs once, when the class is first loaded. The order matters: every field read below
		// comes from wrEnv, and the install call needs those fields. If the properties file is
		// missing, all of them stay null.
		killFirefoxBrowserInstanceStatic()
		wrEnv = loadEnvPropFileStatic()
		projectBaseDirectory = wrEnv.getProperty("projectBaseDirectory")
		device = wrEnv.getProperty("device1")
		application = wrEnv.getProperty("app")
		installFilePath = wrEnv.getProperty("installerPath")
		waitdevice = wrEnv.getProperty("waitdevice1")
		// Class loading blocks until this whole reboot and install sequence finishes, so the first
		// reference to Wrapper waits for it.
		installSignUpgradeOnDevice(device,waitdevice,application,installFilePath)

	}
	
	/**
	 * Gives each instance a new Client on the shared host and port, pointed at
	 * projectBaseDirectory, with XML reporting into "reports" under the name "test". Class loading
	 * guarantees that the static fields are filled before this runs.
	 */
	Wrapper(){
		client = new Client(host, port)
		client.setProjectBaseDirectory(projectBaseDirectory)
		
		//-------XML reporting using below command-------
		
		client.setReporter("xml","reports","test")		
	

	}
	
	//--------------------------------Customized methods as per need----------------------------------
	
	void killnlaunchSeeTest(String seetestInstallationPath,boolean wantToKill = true){
		// Uses Windows taskkill to force-end every studio.exe process, then waits 3000 ms so it
		// has exited before the new start.
		if(wantToKill)
		{
			Runtime.getRuntime().exec("taskkill /F /IM studio.exe")
			Thread.sleep(3000)
		}
		// Starts the given executable without waiting for it to finish; the 6000 ms pause gives
		// the studio time to come up before the caller connects.
		new ProcessBuilder(seetestInstallationPath).start()
		Thread.sleep(6000)
	}

	void relaunchSeeTest(boolean wantToKill = true){
		// Takes the path from the seetestInstallationPath key; if the key is missing the path is
		// null, and ProcessBuilder.start throws.
		killnlaunchSeeTest(wrEnv.getProperty("seetestInstallationPath"),wantToKill)
	}
	
	/**
	 * Replaces this instance's client with a new one for the given host, port and directory and
	 * returns it. The shared static host and port stay unchanged.
	 */
	Client createClient(String host, int port, String projectBaseDirectory){
			client = new Client(host, port)
			client.setProjectBaseDirectory(projectBaseDirectory)
			client.setReporter("xml", "reports", "test")
			return client
	}

	void click(String element, int index=0){
		// Clicks the index-th match once, where 0 is the first match. The native variant below
		// differs only in the zone it passes.
		client.click("WEB", element, index, 1)
	}
	
	
	void nativeClick(String element, int index=0){
		client.click("NATIVE", element, index, 1)
	}
	
	void nativeClick(String elementText,String textColor, int index=0){
		// This sleep is the instance method, so the pause runs through client.sleep.
		sleep(2000)
		// The index is passed both as the filter sensitivity and as the match index for the click.
		// For example, index 2 means sensitivity 2 and match number 2 in the TEXT zone.
		textFilter(textColor,index)
		clickByZone("TEXT", elementText, index)
	}
	
	/**
	 * The caller picks the zone, e.g. "TEXT" as used by nativeClick.
	 */
	void clickByZone(String Zone,String element, int index=0){
		client.click(Zone, element, index, 1)
	}
	
	void clickByCoordinate(String element, int x, int y, int index=0){		
		// Passes x and y together with the element click, so the click lands relative to the
		// matched element rather than at absolute screen coordinates.
		client.click("WEB", element, index, 1, x, y)
	}

	void nativeClickByCoordinate(String element,int x, int y, int index=0){
	
		client.click("NATIVE", element, index, 1, x, y)
	}
	
	void longClick(String element,  int x, int y, int index=0){
		client.longClick("WEB", element, index, 1, x, y)
	}
	
	void NativeLongClick(String element,  int x, int y, int index=0){
		client.longClick("NATIVE", element, index, 1, x, y)
	}
	
	void clickCoordinate(int x, int y, int clickCount=1)
	{
		// Clicks absolute screen coordinates with no element lookup; clickCount defaults to a
		// single click.
		client.clickCoordinate(x, y, clickCount)
	}
	
	void clickIn(String searchelement, String direction, String clickelement, int index = 0 ){
		// Looks for clickelement in the given direction from the index-th searchelement and clicks
		// it. The trailing 0, 0, 0 and 1 are fixed, so callers cannot change them.
		client.clickIn("WEB", searchelement, index,  direction,   "WEB", clickelement,  0,  0, 0, 1)
	}
	
	void nativeClickIn(String searchelement,String direction,String clickelement, int index=0){
		client.clickIn("NATIVE", searchelement, index, direction, "NATIVE", clickelement, 0, 0,  0, 1)
	}

	
	void zoomIn(int x, int y, int radius){
		// Passing true to pinch zooms in around x,y; zoomOut passes false. The radius sets the
		// size of the pinch.
		client.pinch(true, x, y, radius)
	}
	
	
	void zoomOut(int x, int y, int radius){
		client.pinch(false, x, y, radius)
	}


	void elementSendText(String element, String text, int index=0){
		// Sends the text into the index-th matching element, unlike sendText, which types into
		// whatever currently has focus.
		client.elementSendText("WEB",element,index,text)
	}

	void nativeElementSendText(String element, String text, int index=0){
		client.elementSendText("NATIVE",element,index,text)
	}
	
	
	String elementGetText(String element, int index=0){
		return client.elementGetText("WEB",element, index)
	}
	
	String nativeElementGetText(String element, int index=0){
		return client.elementGetText("NATIVE",element, index)
	}
	
	String hybridGetHtml(String webViewLocator, int index = 0){
		return client.hybridGetHtml(webViewLocator, index)
	}
	
	void hybridSelect(String Method,String Value ,String Select, int index = 0){
		client.hybridSelect( "",index, Method, Value,Select)
	}

	String runNativeAPICall(String Element,String Script, int index = 0){
		// Runs Script against the index-th NATIVE match and returns the client's string result
		// unchanged.
		return client.runNativeAPICall("NATIVE",Element, index, Script)
	}	
	
	String hybridRunJavascript(String script, int index = 0){
		return client.hybridRunJavascript("",index,script)
	}
	
	String elementGetProperty(String element, String property, int index=0){
		return client.elementGetProperty("WEB", element, index, property)
	}	
	
	String nativeElementGetProperty(String element, String property, int index=0){
		return client.elementGetProperty("NATIVE", element, index, property)
	}	
	
	String elementSetProperty(String element, String property, String value, int index=0){
		// Always uses the NATIVE zone, unlike the other unprefixed element methods here, which use
		// WEB.
		return client.elementSetProperty("NATIVE", element, index, property, value)
	}
	
	String[] getAllValues(String element,String property){
		// Returns the property's values across all matching elements as the client gives them; no
		// index is taken.
		String[] values=client.getAllValues("WEB",element,property)
		return values
	}
	
	String[] nativeGetAllValues(String element,String property){
		String[] values=client.getAllValues("NATIVE",element,property)
		return values
	}

	int elementGetTableRowsCount(String tableLocator, int tableIndex, boolean visible = true){
		return client.elementGetTableRowsCount( tableLocator, tableIndex, visible)
    }
	
	void elementScrollToTableRow(String tableLocator, int tableIndex, int rowIndex){
		client.elementScrollToTableRow( tableLocator, tableIndex, rowIndex)
	}
	
	void sendText(String text){
		client.sendText(text)
	}
	
	
	void drag(String element, int dragToX, int dragToY, int index=0){
		client.drag("WEB", element, index, dragToX, dragToY)
	}
	
	
	void nativeDrag(String element, int dragToX, int dragToY, int index=0){
		client.drag("NATIVE", element, index, dragToX, dragToY)
	}
	
	
	void swipe(String direction){
		// Screen swipe with a fixed offset of 500 and a swipe time of 1000. The element swipes
		// below use the same defaults unless given explicit values.
		client.swipe(direction,500,1000)
	}
	
	void elementSwipe(String element,String direction, int index=0){
		client.elementSwipe("WEB",element,index,direction,500,1000) 
	}
	
	void nativeElementSwipe(String element,String direction, int index=0){
		client.elementSwipe("NATIVE",element,index,direction,500,1000)
	}

	void elementSwipe(String element, String direction, int offset, int swipetime){
		// Forwards to the five-argument form with index 0. Having four arguments, two of them
		// ints, keeps it apart from the default-index form above.
		elementSwipe(element, direction, 0, offset, swipetime)
	}
	
	void nativeElementSwipe(String element, String direction,  int offset, int swipetime){
		nativeElementSwipe(element, direction, 0, offset, swipetime)
	}

	
	void elementSwipe(String element, String direction, int index, int offset, int swipetime){
		client.elementSwipe("WEB",element,index,direction,offset,swipetime)
	}
	
	void nativeElementSwipe(String element, String direction, int index, int offset, int swipetime){
		client.elementSwipe("NATIVE",element,index,direction,offset,swipetime)
	}
	
	void elementListPick(String ListLocator, String ElementLocator, boolean Click, int index = 0){
		// Both the list and the item are looked up in the NATIVE zone; Click decides whether the
		// found item is also clicked.
		client.elementListPick("NATIVE", ListLocator,"NATIVE", ElementLocator, index,Click)
	}
	
	void elementListSelect(String ListLocator, String ElementLocator, int Index, boolean Click){
		client.elementListSelect(ListLocator,ElementLocator,Index, Click)
	}
	
	boolean elementListVisible(String ListLocator, String ElementLocator, int Index = 0){
		// Any client exception is printed and reported as false, so an error looks the same as an
		// invisible element.
		try{
			return client.elementListVisible(ListLocator,ElementLocator,Index)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('List not found')
			return false
		}
	}
	
	void dragCoordinates(int X1,int Y1, int X2, int Y2, int Time){
		client.dragCoordinates(X1,Y1,X2,Y2,Time)
	}
	
	void setApplicationTitle(String Title){
		client.setApplicationTitle(Title)
	}
	
	void  setDevice(String device){
		client.setDevice(device)
	}
	
	def static setDeviceStatic(String device){
		// Opens a fresh Client just to select the device, so it works before any instance exists,
		// as in the static block. On failure it returns the result of println, which is null.
		try{
			Client client = new Client(host, port)
			return client.setDevice(device)
		}
		catch (Exception e) {
           return System.out.println('Set Device failed...')
          }
	}
	
	def static sendTextStatic(String text){
		// Has no try block, so failures reach the caller, unlike setDeviceStatic.
		Client client = new Client(host, port)
		return client.sendText(text)
	}
	
	def static resetDeviceBridgeStatic(String deviceType){
		try{
			Client client = new Client(host, port)
				return client.resetDeviceBridge(deviceType)
			}
		catch (Exception e) {
			return System.out.println('Device bridge not reset... Ignoring...')
		   }
		}

	
	def static launchStudioStatic(){
		// Starts the studio from a fixed Windows path rather than the seetestInstallationPath
		// property, then waits 5000 ms without waiting on the process.
		new ProcessBuilder("C:\\Program Files (x86)\\Experitest\\SeeTest\\studio.exe").start()
		Thread.sleep(5000)
	}
	
	String waitForDevice(String Device, int time){
		return client.waitForDevice(Device, time)
	}
	
	void release(String DeviceName,  boolean ReleaseAgent, boolean RemoveFromDeviceList,  boolean ReleaseFromCloud){
		client.release(DeviceName,  ReleaseAgent, RemoveFromDeviceList,  ReleaseFromCloud)
	}
	
	// Passes the capture location (Line) to the client and returns its result
	String capture(String Line){
		return client.capture(Line)
	}
	
	void closeKeyboard(){
		client.closeKeyboard()
	}
	
	String getMonitorsData(String csvFilePath){
		return client.getMonitorsData(csvFilePath)
	}
	
	void startMonitor(String counterName){
		client.startMonitor(counterName)
	}
	
	String getCounter(String counterName){
		return client.getCounter(counterName)
	}
	
	void setMonitorTestState(String testStatus){
		client.setMonitorTestState(testStatus)
	}
	
	void setMonitorPollingInterval(int timeMilli){
		client.setMonitorPollingInterval(timeMilli)
	}
	
	boolean isElementFound(String element, int index=0){
		// Catches any client exception, prints it and returns false, so a lost connection reads as
		// an absent element.
		try{
			return client.isElementFound("WEB", element, index)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			return false
		}
	}
	
	boolean nativeIsElementFound(String element, int index=0) {
		try{
			return client.isElementFound("NATIVE", element, index)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			return false
		}
	}
	
	void verifyElementFound(String element, int index=0){
		// The client throws when the check fails. Here the exception is printed and thrown again,
		// so the test fails.
		try{
			client.verifyElementFound("WEB", element, index)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			throw e
		}
		return
	}
	
	void nativeVerifyElementFound(String element,  int index=0) {
		try{
			client.verifyElementFound("NATIVE", element, index)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			throw e
		}
		return
	}

	void verifyElementNotFound(String element, int index=0){
		// Prints and rethrows exceptions in the same way as verifyElementFound, so a failed check
		// fails the test.
		try{
			client.verifyElementNotFound("WEB", element, index)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			throw e
		}
		return
	}
	
	void nativeVerifyElementNotFound(String element, int index=0){
		try{
			client.verifyElementNotFound("NATIVE", element, index)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			throw e
		}
		return
	}
	

	
	String getText(){
			// Reads all text on the current screen in the given zone.
			return 	client.getText("WEB")
	}
		
	String nativeGetText(){
		return 	client.getText("NATIVE")
	}
		
	
	String getTextIn(String element,String direction, int index = 0){
		// Reads text found in the given direction from the index-th element; both zone arguments
		// match and the two zeros are fixed.
		return 	client.getTextIn("WEB",element,index, "WEB",direction, 0, 0)
	}
		
	String nativeGetTextIn(String element,String direction, int index = 0){
		return 	client.getTextIn("NATIVE",element,index, "NATIVE",direction, 0, 0)
	}
		
	String getTextIn(String element,String direction, int xoffset, int yoffset, int index = 0){
		// Adds xoffset and yoffset after the fixed zeros; index moves to the end so callers can
		// leave it out.
		return 	client.getTextIn("WEB", element, index, "WEB", direction, 0, 0, xoffset, yoffset)
	}
		
	String nativeGetTextIn(String element,String direction, int xoffset, int yoffset, int index = 0){
		return 	client.getTextIn("NATIVE", element, index, "NATIVE", direction, 0, 0, xoffset, yoffset)
	}
	
	boolean isFoundIn(String SearchElement,String Direction,String ElementToFind, int index = 0){
		try{
			// Searches in Direction from the index-th SearchElement for ElementToFind; any
			// exception becomes false.
			return client.isFoundIn("WEB",SearchElement,index,Direction,"WEB", ElementToFind,0, 0)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			return false
		}
	}
	
	boolean nativeIsFoundIn(String SearchElement,String Direction,String ElementToFind,  int index = 0){
		try{
			return client.isFoundIn("NATIVE",SearchElement,index,Direction,"NATIVE", ElementToFind,0, 0)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element not found')
			return false
		}
	}
	
	void verifyIn(String SearchElement,String Direction,String ElementToFind, int index = 0){
		try{
			client.verifyIn("WEB",SearchElement,index,Direction,"WEB", ElementToFind,0, 0)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element related to the search element not found')
			throw e
		}
		return
	}
	
	void nativeVerifyIn(String SearchElement,String Direction,String ElementToFind,  int index = 0){
		try{
			client.verifyIn("NATIVE",SearchElement,index,Direction,"NATIVE", ElementToFind,0, 0)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println('Element related to the search element not found')
			throw e
		}
		return
	}
	
	int getElementCount(String element){
		return 	client.getElementCount("WEB",element)
	}
		
	int nativeGetElementCount(String element){
		return 	client.getElementCount("NATIVE",element)
	}
	
	int getElementCountByZone(String zone, String element) {
		// Counts matches in a zone the caller chooses instead of a fixed one.
		return client.getElementCount(zone, element)
	}
		
	int getElementCountIn(String ElementSearch,String Direction,String Elementtocount,  int index = 0){
	return 	client.getElementCountIn("WEB", ElementSearch, index, Direction, "WEB", Elementtocount,0, 0)
	}
		
	int nativeGetElementCountIn(String ElementSearch,String Direction,String Elementtocount,  int index = 0){
		return 	client.getElementCountIn("NATIVE", ElementSearch, index, Direction, "NATIVE", Elementtocount,0, 0)
		}
	
	boolean isElementBlank(String Element, int ColorGroups, int index = 0){
		return client.isElementBlank("WEB",Element,index,ColorGroups)
	}
	
	boolean nativeIsElementBlank(String Element, int ColorGroups, int index = 0){
		return client.isElementBlank("NATIVE",Element,index,ColorGroups)
	}
	
	boolean waitForElement(String element, int index = 0){
		// Waits up to a fixed 10000 ms and returns the client's boolean.
		return 	client.waitForElement("WEB",element,index,10000)
	}
		
	boolean nativeWaitForElement(String element, int index = 0){
		return 	client.waitForElement("NATIVE",element,index,10000)
		}
	
	boolean syncElements(int silentTime, int timeout){
		return client.syncElements(silentTime,timeout)
	}
	
	boolean sync(int SilentTime, int Sensitivity, int Timeout){
		return client.sync(SilentTime, Sensitivity, Timeout)
	}
	
	boolean waitForElementToVanish(String Element, int Index, int Timeout){
		return client.waitForElementToVanish("WEB",Element, Index, Timeout)
	}
	
	boolean nativeWaitForElementToVanish(String Element, int Index, int Timeout){
		return client.waitForElementToVanish("NATIVE",Element, Index, Timeout)
	}
	
	void pressWhileNotFound(String ElementToClick, int ElementToClickIndex, String ElementToFind, int ElementToFindIndex, int Timeout){
		// Keeps pressing ElementToClick until ElementToFind appears or Timeout passes. The final
		// 2000 is fixed and cannot be set by callers.
		client.pressWhileNotFound("WEB", ElementToClick, ElementToClickIndex ,ElementToFind, ElementToFindIndex, Timeout, 2000)
	}
	
	void nativePressWhileNotFound(String ElementToClick, int ElementToClickIndex, String ElementToFind, int ElementToFindIndex, int Timeout){
		client.pressWhileNotFound("NATIVE", ElementToClick, ElementToClickIndex ,ElementToFind, ElementToFindIndex, Timeout, 2000)
	}
	
	void sendWhileNotFound(String ToSend, String ElementToFind, int ElementToFindIndex, int Timeout){
		client.sendWhileNotFound(ToSend, "WEB",ElementToFind, ElementToFindIndex, Timeout, 2000)
	}
	
	void nativeSendWhileNotFound(String ToSend, String ElementToFind, int ElementToFindIndex, int Timeout){
		client.sendWhileNotFound(ToSend, "NATIVE",ElementToFind, ElementToFindIndex, Timeout, 2000)
	}
	
	boolean listSelect(int Delay, String TextToIdentify, String Color, int Rounds){
			try{
				// Uses the {UP} and {DOWN} keys with the given Delay and ends with {ENTER}; any
				// exception becomes false.
				return client.listSelect("{UP}", "{DOWN}", Delay, TextToIdentify, Color, Rounds, "{ENTER}")
			}catch(Exception e){
				e.printStackTrace()
				System.out.println('Element related to the search element not found')
				return false
			}
		}
		
	boolean swipeWhileNotFound(String direction, String elementToFound, boolean click){
			// Defaults: offset 500, swipe time 1000, index 0, delay 1000 and up to 8 rounds; click
			// decides whether the found element is clicked.
			return client.swipeWhileNotFound(direction, 500, 1000, "WEB", elementToFound, 0, 1000, 8, click)
	}	
	
	boolean nativeSwipeWhileNotFound(String direction, String elementToFound, boolean click){
			return client.swipeWhileNotFound(direction, 500, 1000, "NATIVE", elementToFound, 0, 1000, 8, click)
	}	
	
	boolean swipeWhileNotFound(String direction,int offset, int swiptime, String elementToFound, int index, int delay, int roundtoswap, boolean click){
			return client.swipeWhileNotFound(direction, offset, swiptime, "WEB", elementToFound, index, delay, roundtoswap, click)
	}
	
	boolean nativeSwipeWhileNotFound(String direction,int offset, int swiptime, String elementToFound, int index, int delay, int roundtoswap, boolean click){
			return client.swipeWhileNotFound(direction, offset, swiptime, "NATIVE",elementToFound, index, delay, roundtoswap, click)
	}

	boolean swipeWhileNotFound(String direction,int offset, int swiptime, String elementToFound, int delay, int roundtoswap, boolean click){
		// Overload without index; it forwards to the eight-argument form with index 0.
		return swipeWhileNotFound(direction, offset, swiptime, elementToFound, 0, delay, roundtoswap, click)
	}
	
	boolean nativeSwipeWhileNotFound(String direction,int offset, int swiptime, String elementToFound, int delay, int roundtoswap, boolean click){
		return nativeSwipeWhileNotFound(direction, offset, swiptime, elementToFound, 0, delay, roundtoswap, click)
	}

	void hybridWaitForPageLoad(int Timeout){
		client.hybridWaitForPageLoad(Timeout)
	}
	
	void sleep(int delay){
		// Pauses through the client rather than the thread. nativeClick and generateReport rely on
		// this pause.
		client.sleep(delay)
	}
	
	String run(String adbCommand) {
		return client.run(adbCommand)
	}

	static boolean reboot(int TimeOut) {
		Client client = new Client(host, port)
		// Static so that the static block can call it; it opens its own Client.
		return client.reboot(TimeOut)
	}
	
	boolean install(String appPath) {
		// Installs with sign set to true and upgrade set to false; installSignUpgrade lets callers
		// choose both.
		return client.install(appPath, true, false)
	}
	
	static boolean installSignUpgrade(String appPath, boolean sign, boolean upgrade) {
		Client client = new Client(host, port)
		return client.install(appPath, sign, upgrade)
	}
	
	static boolean installSignUpgradeOnDevice(String device, String deviceforwait, String app, String appPath) {
		// Called from the static block when the class loads. The steps run strictly in order, and
		// each static helper opens its own Client.
		generateReportStatic()
		sleep(2000)
		setDeviceStatic(device)
		try {
			// Any exception from the reboot, the device reselection or the first launch is printed
			// as one message, and the rest of this block is skipped.
			reboot(300000)
			sleep(300000)
			setDeviceStatic(device)
			sleep(55000)
			new Client(host, port).launch("iOSBridge", true, true)
			sleep(20000)
		}
		catch (Exception e) {
			println("Caught Exception !!!")
		}
		try {
			// A second launch runs whether or not the first block failed. The fixed pause
			// arguments in the whole method add up to 577000 (2000+300000+55000+20000+200000).
			new Client(host, port).launch("iOSBridge", true, true)
			sleep(200000)
		}
		catch (Exception e2) {
			println("Caught Exception Again !!!")
		}
		// Clears the log and closes both apps before installing. Failures inside these helpers are
		// printed and return false without stopping the sequence.
		clearDeviceLogStatic()
		applicationCloseStatic(app)
		applicationCloseStatic("com.torvolia.phonetop")
		installSignUpgrade(appPath, true,false)
		// Returns the result of openDeviceStatic: the value of sleep on success, or false on
		// failure.
		return openDeviceStatic()
	}

	boolean uninstall(String app) {
		return client.uninstall(app)
	}

	void launch(String app){
		// Launches with both flags true; the two-argument form lets the caller set only the last
		// one.
		client.launch(app,true,true)
	}

	void launch(String app , boolean appclose){
		client.launch(app,true, appclose)
	}
	
	void applicationClearData(String app) {
		client.applicationClearData(app)
	}
	boolean applicationClose(String packagename) {
		try{
			// Any exception is printed and gives false, so the caller can carry on.
			return client.applicationClose(packagename)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println("Application: "+packagename+ " not closed or might be closed already ... Ignoring ")
			return false
		}
	}
	
	void startVideoRecord() {
		client.startVideoRecord()
	}
	void stopVideoRecord() {
		client.stopVideoRecord()
	}
	
	String getLastSMS(int TimeOut) {
		return client.getLastSMS(TimeOut)
		
	}
	
	String[] getAllSms(int TimeOut) {
		return client.getAllSms(TimeOut)
		
	}

	void clearAllSms() {
		client.clearAllSms()
	}
		
	int p2cx(int Percentage) {
		// Converts a percentage into an x coordinate via the client; p2cy below does the same for
		// y.
		return client.p2cx(Percentage)	
	}

	int p2cy(int Percentage) {
		return client.p2cy(Percentage)	
	}

	String getConnectedDevices() {
		return client.getConnectedDevices()
	}

	void resetDeviceBridge() {
		client.resetDeviceBridge()

	}

	void resetDeviceBridge(String deviceType){
		client.resetDeviceBridge(deviceType)
	}

	void textFilter(String Color, int Sensitivity) {
		client.textFilter(Color, Sensitivity)

	}

	void setLanguage(String Language) {
		client.setLanguage(Language)
	}
	
	String setLanguagePropertiesFile(String filePath) {
		return client.setLanguagePropertiesFile(filePath)
	}
	
	String setDefaultTimeout(int TimeOut) {
		return client.setDefaultTimeout(TimeOut)
	}

	void setDefaultClickDownTime(int clickDownTime) {
		client.setDefaultClickDownTime(clickDownTime)

	}

	void setDragStartDelay(int delay) {
		client.setDragStartDelay(delay)
	}

	String getDeviceLog() {
		return client.getDeviceLog()
	}

	void setDefaultWebView(String webViewLocator) {
		client.setDefaultWebView(webViewLocator)
	}

	void setWebAutoScroll(boolean autoScroll){
		client.setWebAutoScroll(autoScroll)
	}

	void setShowPassImageInReport(boolean showImage){
		client.setShowPassImageInReport(showImage)
	}

	void setShowReport(boolean showReport){
		client.setShowReport(showReport)
	}

	void setShowImageInReport(boolean showImage){
		client.setShowImageInReport(showImage)
	}

	String addDevice(String serialNumber, String deviceName) {
		return client.addDevice(serialNumber, deviceName)
	}
	
	String getDevicesInformation() {
		return client.getDevicesInformation()
	}
	
	void hybridClearCache(boolean ClearCookies, boolean ClearCache) {
		client.hybridClearCache(ClearCookies,ClearCache)
	}
	
	void clearDeviceLog() {
		client.clearDeviceLog()
	}
	
	void generateReport() {
		try {
			// The 2000 pause runs through client.sleep inside the try, so a failure in either step
			// is printed and the method returns normally.
			client.generateReport()
			sleep(2000)
		} catch (Exception e) {
			e.printStackTrace()
			System.out.println("Report generation failed")
		}
		return
	}
	
	static def generateReportStatic() {
		try {
			// Uses a fresh Client so it can run at class load before any instance exists. Both
			// branches return the result of println, which is null, so the return value does not
			// show success.
			Client client = new Client(host, port)
			client.generateReport()
			sleep(2000)
			return System.out.println("Report generation called")
		} catch (Exception e) {
			e.printStackTrace()
			return System.out.println("Report generation failed")
		}
	}
	
	void openDevice() {
		client.openDevice()
	}
	
	/**
	 * Has no initializer, so the value set during the static block stays even though this
	 * declaration comes after the block.
	 */
	public static Properties envprop
	static Properties loadEnvPropFileStatic(){
		envprop = new Properties()
		// Looked up on the system class path. A missing resource gives a null URL, and opening it
		// then throws; the exception is caught, leaving an empty Properties with null for every
		// key.
		URL url = ClassLoader.getSystemResource("testdata/properties/Env.properties")
		try {
			url.withInputStream(envprop.&load)
		} catch (Exception e) {
			e.printStackTrace()
		}
		return envprop
	}
	
	//-----------called Static methods-----------//
	
	static def uninstallStatic(String app){
		try{
			Client client = new Client(host, port)
			return client.uninstall(app)
		} catch (Exception e) {
			e.printStackTrace()
			System.out.println("Application not available")
			return false
		}
	}
	
	static String waitForDeviceStatic(String Device, int time){
		try{
			// Opens a fresh Client per call; exceptions are printed instead of thrown.
			Client client = new Client(host, port)
			return client.waitForDevice(Device, time)
		} catch (Exception e) {
			e.printStackTrace()
			System.out.println("Wait for device failed to find device")
			return false
		}
	}
	
	static def openDeviceStatic(){
		try{
			Client client = new Client(host, port)
			// Opens the device, then pauses 6000; the result of that pause is what the method
			// returns.
			client.openDevice()
			return sleep(6000)
		} catch (Exception e) {
			e.printStackTrace()
			System.out.println("Application not available to uninstall")
			return false
		}
	}
	
	static def clearDeviceLogStatic() {
		try {
			Client client = new Client(host, port)
			client.clearDeviceLog()
			sleep(2000)
			return System.out.println("Device Log cleared called")
		} catch (Exception e) {
			e.printStackTrace()
			System.out.println("Device Log not cleared")
			return false
		}
	}
	
	static def applicationClearDataStatic(String app) {
		try {
			Client client = new Client(host, port)
			client.applicationClearData(app)
			return sleep(2000)
		} catch (Exception e) {
			e.printStackTrace()
			System.out.println("Application data not cleared")
			return false
		}
	}
	
	static def applicationCloseStatic(String packagename) {
		try{
			// Used twice by installSignUpgradeOnDevice; any exception gives false, so the install
			// sequence continues.
			Client client = new Client(host, port)
			return client.applicationClose(packagename)
		}catch(Exception e){
			e.printStackTrace()
			System.out.println("Application: "+packagename+ " not closed")
			return false
		}
	}

	static def releaseStatic(String DeviceName, boolean ReleaseAgent, boolean RemoveFromDeviceList, boolean ReleaseFromCloud) {
		// Waits 1000 before connecting, then releases the device with the caller's three flags.
		sleep(1000)	
		Client client = new Client(host, port)
		return client.release(DeviceName,   ReleaseAgent, RemoveFromDeviceList,  ReleaseFromCloud)
	}
			
	static def killFirefoxBrowserInstanceStatic() throws IOException
	{
		// Lists processes with Windows tasklist. An IOException from exec escapes the static block
		// and fails class loading.
		Process P = Runtime.getRuntime().exec("tasklist")
		BufferedReader reader = new BufferedReader(new InputStreamReader(P.getInputStream()))
		String Line = null
		while ((Line = reader.readLine()) != null)
		{
			// The match is case-sensitive, and taskkill runs once per matching line, so several
			// matching lines repeat the kill.
			if (Line.contains("firefox"))
			{
				Runtime.getRuntime().exec("taskkill /im firefox.exe /f")
			}
		}
		reader.close()
		P.getOutputStream().close()
		P.getErrorStream().close()

	}

	
}
