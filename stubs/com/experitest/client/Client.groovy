/*
 * STAND-IN for the SeeTest automation agent client, which no registry serves. It talks to no
 * agent and drives no device: each call is printed and recorded in Client.calls (shared by every
 * instance, since the static helpers of Wrapper open a fresh Client per call), and it answers as
 * an agent with no device attached: nothing is found, counts are 0, and the only text on the
 * "screen" is what was typed into an element with elementSendText.
 */
package com.experitest.client

class Client {
	static List<List> calls = []
	static Map<String, String> typedTexts = [:]
	String host
	int port

	/**
	 * Stores host and port only and opens no connection, whereas the real client talks to a
	 * SeeTest agent.
	 */
	Client(String host, int port) {
		this.host = host
		this.port = port
	}

	private def record(String name, Object... args) {
		println("[Client stand-in ${host}:${port}] ${name}${args.toList()}")
		calls << ([name] + args.toList())
	}

	void setProjectBaseDirectory(String dir) { record('setProjectBaseDirectory', dir) }
	void setReporter(String type, String dir, String name) { record('setReporter', type, dir, name) }
	void click(String zone, String element, int index, int clickCount) { record('click', zone, element, index, clickCount) }
	void click(String zone, String element, int index, int clickCount, int x, int y) { record('click', zone, element, index, clickCount, x, y) }
	void clickCoordinate(int x, int y, int clickCount) { record('clickCoordinate', x, y, clickCount) }
	void clickIn(String zone, String search, int index, String direction, String clickZone, String clickElement, int width, int height, int clickIndex, int clickCount) { record('clickIn', zone, search, index, direction, clickZone, clickElement, width, height, clickIndex, clickCount) }
	void longClick(String zone, String element, int index, int clickCount, int x, int y) { record('longClick', zone, element, index, clickCount, x, y) }
	void closeKeyboard() { record('closeKeyboard') }
	void drag(String zone, String element, int index, int x, int y) { record('drag', zone, element, index, x, y) }
	void dragCoordinates(int x1, int y1, int x2, int y2, int time) { record('dragCoordinates', x1, y1, x2, y2, time) }
	void textFilter(String color, int sensitivity) { record('textFilter', color, sensitivity) }
	void sendText(String text) { record('sendText', text) }
	void elementSendText(String zone, String element, int index, String text) {
		record('elementSendText', zone, element, index, text)
		// typedTexts is static, so text typed through any instance counts as present for every
		// later call and every instance until the map is cleared.
		typedTexts[element] = text
	}
	String elementGetText(String zone, String element, int index) {
		record('elementGetText', zone, element, index)
		return typedTexts[element] ?: ''
	}
	String getText(String zone) {
		record('getText', zone)
		return typedTexts.values().join(' ')
	}
	String getTextIn(String zone, String element, int index, String textZone, String direction, int width, int height) { record('getTextIn', zone, element, index, textZone, direction, width, height); '' }
	String getTextIn(String zone, String element, int index, String textZone, String direction, int width, int height, int x, int y) { record('getTextIn', zone, element, index, textZone, direction, width, height, x, y); '' }
	String elementGetProperty(String zone, String element, int index, String property) { record('elementGetProperty', zone, element, index, property); '' }
	String elementSetProperty(String zone, String element, int index, String property, String value) { record('elementSetProperty', zone, element, index, property, value); '' }
	String[] getAllValues(String zone, String element, String property) { record('getAllValues', zone, element, property); [] as String[] }
	int elementGetTableRowsCount(String table, int tableIndex, boolean visible) { record('elementGetTableRowsCount', table, tableIndex, visible); 0 }
	void elementScrollToTableRow(String table, int tableIndex, int rowIndex) { record('elementScrollToTableRow', table, tableIndex, rowIndex) }
	void elementListPick(String listZone, String list, String elementZone, String element, int index, boolean click) { record('elementListPick', listZone, list, elementZone, element, index, click) }
	void elementListSelect(String list, String element, int index, boolean click) { record('elementListSelect', list, element, index, click) }
	boolean elementListVisible(String list, String element, int index) { record('elementListVisible', list, element, index); false }
	void elementSwipe(String zone, String element, int index, String direction, int offset, int time) { record('elementSwipe', zone, element, index, direction, offset, time) }
	void swipe(String direction, int offset, int time) { record('swipe', direction, offset, time) }
	boolean swipeWhileNotFound(String direction, int offset, int time, String zone, String element, int index, int delay, int rounds, boolean click) { record('swipeWhileNotFound', direction, offset, time, zone, element, index, delay, rounds, click); false }
	boolean listSelect(String up, String down, int delay, String text, String color, int rounds, String enter) { record('listSelect', up, down, delay, text, color, rounds, enter); false }
	void pressWhileNotFound(String zone, String element, int index, String toFind, int toFindIndex, int timeout, int delay) { record('pressWhileNotFound', zone, element, index, toFind, toFindIndex, timeout, delay) }
	void sendWhileNotFound(String toSend, String zone, String toFind, int index, int timeout, int delay) { record('sendWhileNotFound', toSend, zone, toFind, index, timeout, delay) }
	void pinch(boolean zoomIn, int x, int y, int radius) { record('pinch', zoomIn, x, y, radius) }
	/**
	 * In this stub, an element is found only if elementSendText has typed into it. The real client
	 * searches the device screen instead.
	 */
	boolean isElementFound(String zone, String element, int index) { record('isElementFound', zone, element, index); typedTexts.containsKey(element) }
	boolean isFoundIn(String zone, String search, int index, String direction, String findZone, String element, int width, int height) { record('isFoundIn', zone, search, index, direction, findZone, element, width, height); false }
	boolean isElementBlank(String zone, String element, int index, int colorGroups) { record('isElementBlank', zone, element, index, colorGroups); false }
	int getElementCount(String zone, String element) { record('getElementCount', zone, element); 0 }
	int getElementCountIn(String zone, String search, int index, String direction, String countZone, String element, int width, int height) { record('getElementCountIn', zone, search, index, direction, countZone, element, width, height); 0 }
	/**
	 * Returns at once, without waiting out the timeout, with the same answer isElementFound gives.
	 */
	boolean waitForElement(String zone, String element, int index, int timeout) { record('waitForElement', zone, element, index, timeout); isElementFound(zone, element, index) }
	boolean waitForElementToVanish(String zone, String element, int index, int timeout) { record('waitForElementToVanish', zone, element, index, timeout); !typedTexts.containsKey(element) }
	void verifyElementFound(String zone, String element, int index) {
		record('verifyElementFound', zone, element, index)
		// Throws only when the element was never typed into, in place of a real search of the
		// device.
		if (!typedTexts.containsKey(element)) throw new Exception("Element ${element} was not found")
	}
	void verifyElementNotFound(String zone, String element, int index) {
		record('verifyElementNotFound', zone, element, index)
		if (typedTexts.containsKey(element)) throw new Exception("Element ${element} was found")
	}
	void verifyIn(String zone, String search, int index, String direction, String findZone, String element, int width, int height) {
		record('verifyIn', zone, search, index, direction, findZone, element, width, height)
		// Always throws in this stub, whatever the arguments, because nothing can be found in
		// another element here.
		throw new Exception("Element ${element} was not found")
	}
	/**
	 * Always returns true at once in this stub, whereas the real client waits for the screen to
	 * settle.
	 */
	boolean syncElements(int silentTime, int timeout) { record('syncElements', silentTime, timeout); true }
	boolean sync(int silentTime, int sensitivity, int timeout) { record('sync', silentTime, sensitivity, timeout); true }
	String hybridGetHtml(String webView, int index) { record('hybridGetHtml', webView, index); '' }
	String hybridRunJavascript(String webView, int index, String script) { record('hybridRunJavascript', webView, index, script); '' }
	void hybridSelect(String webView, int index, String method, String value, String select) { record('hybridSelect', webView, index, method, value, select) }
	void hybridClearCache(boolean cookies, boolean cache) { record('hybridClearCache', cookies, cache) }
	void hybridWaitForPageLoad(int timeout) { record('hybridWaitForPageLoad', timeout) }
	String runNativeAPICall(String zone, String element, int index, String script) { record('runNativeAPICall', zone, element, index, script); '' }
	void setApplicationTitle(String title) { record('setApplicationTitle', title) }
	void setDevice(String device) { record('setDevice', device) }
	void resetDeviceBridge() { record('resetDeviceBridge') }
	void resetDeviceBridge(String deviceType) { record('resetDeviceBridge', deviceType) }
	String waitForDevice(String query, int timeout) { record('waitForDevice', query, timeout); '' }
	String capture(String line) { record('capture', line); '' }
	String getMonitorsData(String csvFilePath) { record('getMonitorsData', csvFilePath); '' }
	String getCounter(String counterName) { record('getCounter', counterName); '' }
	void startMonitor(String counterName) { record('startMonitor', counterName) }
	void setMonitorPollingInterval(int time) { record('setMonitorPollingInterval', time) }
	void setMonitorTestState(String state) { record('setMonitorTestState', state) }
	void sleep(int time) { record('sleep', time) }
	String run(String command) { record('run', command); '' }
	/**
	 * Returns false for reboot, install, uninstall and applicationClose, because no device is
	 * attached to act on.
	 */
	boolean reboot(int timeout) { record('reboot', timeout); false }
	boolean install(String path, boolean sign, boolean upgrade) { record('install', path, sign, upgrade); false }
	boolean uninstall(String app) { record('uninstall', app); false }
	void launch(String app, boolean instrument, boolean stopIfRunning) { record('launch', app, instrument, stopIfRunning) }
	void applicationClearData(String app) { record('applicationClearData', app) }
	boolean applicationClose(String app) { record('applicationClose', app); false }
	void startVideoRecord() { record('startVideoRecord') }
	void stopVideoRecord() { record('stopVideoRecord') }
	String getLastSMS(int timeout) { record('getLastSMS', timeout); '' }
	String[] getAllSms(int timeout) { record('getAllSms', timeout); [] as String[] }
	void clearAllSms() { record('clearAllSms') }
	int p2cx(int percentage) { record('p2cx', percentage); 0 }
	int p2cy(int percentage) { record('p2cy', percentage); 0 }
	String getConnectedDevices() { record('getConnectedDevices'); '' }
	String getDevicesInformation() { record('getDevicesInformation'); '' }
	String addDevice(String serialNumber, String deviceName) { record('addDevice', serialNumber, deviceName); '' }
	String getDeviceLog() { record('getDeviceLog'); '' }
	void clearDeviceLog() { record('clearDeviceLog') }
	String setLanguagePropertiesFile(String path) { record('setLanguagePropertiesFile', path); '' }
	void setLanguage(String language) { record('setLanguage', language) }
	String setDefaultTimeout(int timeout) { record('setDefaultTimeout', timeout); '' }
	void setDefaultClickDownTime(int time) { record('setDefaultClickDownTime', time) }
	void setDefaultWebView(String webView) { record('setDefaultWebView', webView) }
	void setDragStartDelay(int delay) { record('setDragStartDelay', delay) }
	void setShowImageInReport(boolean show) { record('setShowImageInReport', show) }
	void setShowPassImageInReport(boolean show) { record('setShowPassImageInReport', show) }
	void setShowReport(boolean show) { record('setShowReport', show) }
	void setWebAutoScroll(boolean autoScroll) { record('setWebAutoScroll', autoScroll) }
	String generateReport() { record('generateReport'); '' }
	void openDevice() { record('openDevice') }
	void release(String device, boolean releaseAgent, boolean removeFromList, boolean releaseFromCloud) { record('release', device, releaseAgent, removeFromList, releaseFromCloud) }
}
