/*
 * JSON model of an entry response: Jackson maps the "entry" object into the nested EntryDetails
 * and ignores unknown fields at both levels. Both classes are Serializable, so an entry can travel
 * in Intent or Bundle extras.
 */
package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Entry implements Serializable {

	@JsonProperty("entry")
	EntryDetails entryDetails;

	/**
	 * Package-private no-argument constructor that Jackson instantiates through.
	 */
	Entry() {
	}

	public EntryDetails getEntryDetails() {
		return entryDetails;
	}

	public void setEntryDetails(EntryDetails entryDetails) {
		this.entryDetails = entryDetails;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class EntryDetails implements Serializable {
		String id;
		String parent;
		String instantWinMsg;
		String instantWinPrizeWonMsg;
		String instantWinNotWinnerMsg;
		String message;

		public String getInstantWinNotWinnerMsg() {
			return instantWinNotWinnerMsg;
		}

		public void setInstantWinNotWinnerMsg(String instantWinNotWinnerMsg) {
			this.instantWinNotWinnerMsg = instantWinNotWinnerMsg;
		}
		public String getInstantWinPrizeWonMsg() {
			return instantWinPrizeWonMsg;
		}

		public void setInstantWinPrizeWonMsg(String instantWinPrizeWonMsg) {
			this.instantWinPrizeWonMsg = instantWinPrizeWonMsg;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getParent() {
			return parent;
		}

		public void setParent(String parent) {
			this.parent = parent;
		}

		public String getInstantWinMsg() {
			return instantWinMsg;
		}

		public void setInstantWinMsg(String instantWinMsg) {
			this.instantWinMsg = instantWinMsg;
		}

		@Override
		public String toString() {
			// The prize-won and not-winner messages are left out of this text.
			return "EntryDetails{" +
					"id='" + id + '\'' +
					", parent='" + parent + '\'' +
					", instantWinMsg='" + instantWinMsg + '\'' +
					", message='" + message + '\'' +
					'}';
		}
	}
}
