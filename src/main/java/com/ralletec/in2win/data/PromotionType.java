/*
 * Promotion kinds, matched by name against Promotion's type string.
 */
package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum PromotionType {
	SCAN,
	SNAP,
	CODE,
	QUESTION
}
