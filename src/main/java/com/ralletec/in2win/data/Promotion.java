/*
 * JSON model of one promotion, bound by Jackson through its getters and setters, with unknown
 * properties ignored. Most accessors return the stored value unchanged. getThumb and getArtWork
 * append a cache-busting query built from the author's update or creation time. The external link
 * getters pass their values through Utils.checkWebLink, and getPromoTypeEnumVal turns the type
 * string into a PromotionType.
 */
package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralletec.in2win.util.Utils;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotion implements Serializable {
	String id;
	String name;
	String description;
	/**
	 * Primitive booleans default to false, and countLimit to 0, when the JSON leaves them out.
	 */
	boolean enable;
	String start;
	String end;
	String type;
	String permits;
	String helpline;
	String product;
	String prize;
	String thumb;
	String tcs;
	String artWork;
	String question;
	String shortDescription;
	String shortName;
	String externalLink1;
	String labelLink1;
	String externalLink2;
	String labelLink2;
	String privacyPolicy;
	String optinMessage;
	String contactEmail;
	String contactPerson;
	boolean enterAgain;
	boolean ageRestriction;
	boolean address;

	String wtc;
	int countLimit;
	String limitType;

	List<Keyword> keywords;
	List<Survey> surveys;

	List<Extra> extras;

	/**
	 * Must be set before getThumb or getArtWork is called, because both read its timestamps.
	 */
	Author author;

	/**
	 * Boxed, so an absent value stays null and is kept apart from an explicit false.
	 */
	Boolean optin;
	String instantWinMsg;

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	String targetName;

	public Author getAuthor() {
		return author;
	}

	public Boolean getOptin() {
		return optin;
	}

	public void setOptin(Boolean optin) {
		this.optin = optin;
	}

	public void setLimitType(String limitType) {
		this.limitType = limitType;
	}

	public String getLimitType() {
		return limitType;
	}

	public void setCountLimit(int limit) {
		this.countLimit = limit;
	}

	public int getCountLimit() {
		return countLimit;
	}

	public String getWtc() {
		return wtc;
	}

	public void setWtc(String wtc) {
		this.wtc = wtc;
	}

	public boolean isAddress() {
		return address;
	}

	public void setAddress(boolean address) {
		this.address = address;
	}

	public String getInstantWinMsg() {
		return instantWinMsg;
	}

	public void setInstantWinMsg(String instantWinMsg) {
		this.instantWinMsg = instantWinMsg;
	}

	/**
	 * Returns the artwork address with the cachebuster query appended, not the raw field.
	 */
	public String getArtWork() {
		return addTimeStamp(artWork);
	}

	public void setArtWork(String artWork) {
		this.artWork = artWork;
	}

	public String getPrivacyPolicy() {
		return privacyPolicy;
	}

	public void setPrivacyPolicy(String privacyPolicy) {
		this.privacyPolicy = privacyPolicy;
	}

	public String getLabelLink1() {
		return labelLink1;
	}

	public void setLabelLink1(String labelLink1) {
		this.labelLink1 = labelLink1;
	}

	public String getLabelLink2() {
		return labelLink2;
	}

	public void setLabelLink2(String labelLink2) {
		this.labelLink2 = labelLink2;
	}

	public String getShortName() {
		return shortName;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getHelpline() {
		return helpline;
	}

	public void setHelpline(String helpline) {
		this.helpline = helpline;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPermits() {
		return permits;
	}

	public void setPermits(String permits) {
		this.permits = permits;
	}

	public List<Keyword> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<Keyword> keywords) {
		this.keywords = keywords;
	}

	public List<Survey> getSurveys() {
		return surveys;
	}

	public void setSurveys(List<Survey> surveys) {
		this.surveys = surveys;
	}

	public List<Extra> getExtras() {
		return extras;
	}

	public void setExtras(List<Extra> extras) {
		this.extras = extras;
	}

	public String getThumb() {
		return addTimeStamp(thumb);
	}

	/**
	 * Falls back from the updated time to the created time, then to "not_set", and strips every
	 * character except letters, digits and spaces. For example, "t.png" with updated time "a-1
	 * b:2" gives "t.png?cachebuster=a1 b2". With neither time set, "not_set" loses its underscore
	 * and gives "?cachebuster=notset". A new time changes the query, so cached images are fetched
	 * again.
	 */
	private String addTimeStamp(String img) {
		// Appends a cache-busting parameter derived from the author's last update time
		String lastUpdate = getAuthor().getUpdatedTime();
		if(lastUpdate == null)
			lastUpdate = getAuthor().getCreatedTime();

		if(lastUpdate == null)
			lastUpdate = "not_set";

		String updatedTime = lastUpdate.replaceAll("[^A-Za-z0-9 ]", "");
		String result = img + "?cachebuster="+ updatedTime;
		return result;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTcs() {
		return tcs;
	}

	public void setTcs(String tcs) {
		this.tcs = tcs;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getOptinMessage() {
		return optinMessage;
	}

	public void setOptinMessage(String optinMessage) {
		this.optinMessage = optinMessage;
	}

	public boolean getEnterAgain() {
		return enterAgain;
	}

	public void setEnterAgain(boolean enterAgain) {
		this.enterAgain = enterAgain;
	}

	public String getExternalLink1() {
		// Returns the value after Utils.checkWebLink rather than the stored field;
		// getExternalLink2 does the same.
		return Utils.checkWebLink(externalLink1);
	}

	public void setExternalLink1(String externalLink1) {
		this.externalLink1 = externalLink1;
	}

	public String getExternalLink2() {
		return Utils.checkWebLink(externalLink2);
	}

	public void setExternalLink2(String externalLink2) {
		this.externalLink2 = externalLink2;
	}

	public boolean isAgeRestriction() {
		return ageRestriction;
	}

	public void setAgeRestriction(boolean ageRestriction) {
		this.ageRestriction = ageRestriction;
	}

	public boolean isEnterAgain() {
		return enterAgain;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	/**
	 * Compares the type string with the enum constant names exactly and case-sensitively. "SNAP"
	 * gives SNAP, while "snap", an unknown name or a null type gives null.
	 */
	public PromotionType getPromoTypeEnumVal() {
		PromotionType retVal = null;
		for (PromotionType pt : PromotionType.values()) {
			if (pt.name().equals(getType())) {
				retVal = pt;
				break;
			}
		}
		return retVal;
	}
}
