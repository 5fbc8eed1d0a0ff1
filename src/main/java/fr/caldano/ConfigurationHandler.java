/*
 * Reads a configuration XML document into string fields, one per known element name. startElement
 * sets an in-element flag, and the inherited endElement hands over the element's whole text. This
 * class's endElement then clears the flag, so the flag is still set when the text arrives. Values
 * stay raw strings, which the getters expose and the setters can override.
 */
package fr.caldano;

import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigurationHandler extends AbstractHandler implements Serializable {

	private static final long serialVersionUID = -4004957688089615241L;

	/**
	 * Each flag is true between an element's start and end tags.
	 */
	private boolean in_root = false;
	private boolean in_appName = false;
	private boolean in_appKey = false;
	private boolean in_pubEnabled = false;
	private boolean in_pushEnabled = false;
	private boolean in_crashReportEnabled = false;
	private boolean in_pollsEnabled = false;
	private boolean in_appreciationEnabled = false;
	private boolean in_locationEnabled = false;

	/**
	 * Each stays null when its element is absent from the document.
	 */
	private String appName;
	private String appKey;
	private String pubEnabled;
	private String pushEnabled;
	private String crashReportEnabled;
	private String pollsEnabled;
	private String appreciationEnabled;
	private String locationEnabled;

	/**
	 * Matching uses localName, which a SAX parser fills in only when namespace processing is on;
	 * otherwise it may be empty and no flag is set. Unknown elements are ignored.
	 */
	@Override
	public void startElement(String uri, String localName, Attributes attributes)
			throws SAXException {
		if (localName.equals("root")){
			in_root = true;
		} else if (localName.equals("NAME_APP")){
			in_appName = true;
		} else if (localName.equals("APP_KEY")){
			in_appKey = true;
		} else if (localName.equals("AdEnabled")){
			in_pubEnabled = true;
		} else if (localName.equals("PollEnabled")){
			in_pollsEnabled = true;
		} else if (localName.equals("LocationEnabled")){
			in_locationEnabled = true;
		} else if (localName.equals("PushEnabled")){
			in_pushEnabled = true;
		} else if (localName.equals("CrashReportEnabled")){
			in_crashReportEnabled = true;
		} else if (localName.equals("CommentEnabled")){
			in_appreciationEnabled = true;
		}
	}

	/**
	 * Runs after characters(String) for the same element, so clearing the flag here cannot drop
	 * that element's text.
	 */
	@Override
	public void endElement(String uri, String localName) throws SAXException {
		if (localName.equals("root")){
			in_root = false;
		} else if (localName.equals("NAME_APP")){
			in_appName = false;
		} else if (localName.equals("APP_KEY")){
			in_appKey = false;
		} else if (localName.equals("AdEnabled")){
			in_pubEnabled = false;
		} else if (localName.equals("PollEnabled")){
			in_pollsEnabled = false;
		} else if (localName.equals("LocationEnabled")){
			in_locationEnabled = false;
		} else if (localName.equals("PushEnabled")){
			in_pushEnabled = false;
		} else if (localName.equals("CrashReportEnabled")){
			in_crashReportEnabled = false;
		} else if (localName.equals("CommentEnabled")){
			in_appreciationEnabled = false;
		} 
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getPubEnabled() {
		return pubEnabled;
	}

	public void setPubEnabled(String pubEnabled) {
		this.pubEnabled = pubEnabled;
	}

	public String getPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(String pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public String getAppreciationEnabled() {
		return appreciationEnabled;
	}

	public void setAppreciationEnabled(String appreciationEnabled) {
		this.appreciationEnabled = appreciationEnabled;
	}

	public String getPollsEnabled() {
		return pollsEnabled;
	}

	public void setPollsEnabled(String pollsEnabled) {
		this.pollsEnabled = pollsEnabled;
	}

	public String getCrashReportEnabled() {
		return crashReportEnabled;
	}

	public void setCrashReportEnabled(String crashReportEnabled) {
		this.crashReportEnabled = crashReportEnabled;
	}

	public String getLocationEnabled() {
		return locationEnabled;
	}

	public void setLocationEnabled(String locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	/**
	 * The first set flag in this order wins. For <root><APP_KEY>abc</APP_KEY></root>, closing
	 * APP_KEY delivers "abc" while in_appKey is true, so appKey becomes "abc". Closing root
	 * delivers only whitespace with no flag set, so nothing changes.
	 */
	@Override
	public void characters(String str) throws SAXException {
		if (in_appName) {
			appName = str;
		} else if (in_appKey) {
			appKey = str;
		} else if (in_pubEnabled) {
			pubEnabled = str;
		} else if (in_pollsEnabled) {
			pollsEnabled = str;
		} else if (in_pushEnabled) {
			pushEnabled = str;
		} else if (in_crashReportEnabled) {
			crashReportEnabled = str;
		} else if (in_appreciationEnabled) {
			appreciationEnabled = str;
		} else if (in_pollsEnabled) {
			pollsEnabled = str;
		} else if (in_locationEnabled) {
			locationEnabled = str;
		} 
	}
}
