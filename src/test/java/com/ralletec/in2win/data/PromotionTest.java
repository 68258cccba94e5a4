package com.ralletec.in2win.data;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PromotionTest {

    private static Promotion parse(String json) throws Exception {
        return new ObjectMapper().readValue(json.replace('\'', '"'), Promotion.class);
    }

    @Test
    public void cacheBusterUsesUpdatedThenCreatedTimeThenNotSet() throws Exception {
        Promotion updated = parse("{'artWork':'a.png','thumb':'t.png','author':"
                + "{'createdTime':'2015-01-01','updatedTime':'2016-03-05T10:20:30.5 Z+\u00e9_'}}");
        // The expected value shows '-', ':', '.', '+', 'é' and '_' stripped while letters, digits
        // and the space stay, and updatedTime is chosen over createdTime.
        assertEquals("a.png?cachebuster=20160305T1020305 Z", updated.getArtWork());
        assertEquals("t.png?cachebuster=20160305T1020305 Z", updated.getThumb());

        // With no updatedTime, createdTime is used, so 2015-01-02 gives 20150102.
        Promotion created = parse("{'artWork':'a.png','author':{'createdTime':'2015-01-02'}}");
        assertEquals("a.png?cachebuster=20150102", created.getArtWork());

        // The "not_set" fallback goes through the same strip, so its underscore is dropped.
        Promotion neither = parse("{'thumb':'t.png','author':{}}");
        assertEquals("t.png?cachebuster=notset", neither.getThumb());
    }

    @Test
    public void typeMatchesEnumNamesExactly() throws Exception {
        for (PromotionType type : PromotionType.values()) {
            assertEquals(type, parse("{'type':'" + type.name() + "'}").getPromoTypeEnumVal());
        }
        // Only exact, case-sensitive names match. A wrong case, a trailing space, an unknown name
        // or a missing type each gives null, not an exception.
        assertNull(parse("{'type':'Snap'}").getPromoTypeEnumVal());
        assertNull(parse("{'type':'SNAP '}").getPromoTypeEnumVal());
        assertNull(parse("{'type':'PHOTO'}").getPromoTypeEnumVal());
        assertNull(parse("{}").getPromoTypeEnumVal());
    }

    @Test
    public void externalLinksGetHttpOnlyWhenStartingWithWww() throws Exception {
        Promotion p = parse("{'externalLink1':'www.a.com/x','externalLink2':'https://www.b.com'}");
        assertEquals("http://www.a.com/x", p.getExternalLink1());
        assertEquals("https://www.b.com", p.getExternalLink2());

        // 'shop.com' neither starts with www nor has a scheme, so it is left unchanged.
        p = parse("{'externalLink1':'shop.com','externalLink2':'www.c.com'}");
        assertEquals("shop.com", p.getExternalLink1());
        assertEquals("http://www.c.com", p.getExternalLink2());

        p = parse("{}");
        assertNull(p.getExternalLink1());
        assertNull(p.getExternalLink2());
    }
}
