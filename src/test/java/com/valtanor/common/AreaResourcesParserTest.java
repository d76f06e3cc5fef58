/*
 * Feeds AreaResourcesParser hand-built pushes and checks what lands in one shared
 * AreaResourcesList: records read from userinfo and positioninfo, the record total taken from the
 * root's totalcount attribute or a totalcount element, and page bookkeeping. Records are stored
 * only after list.start() opens a request, and page indexes seen so far are remembered across
 * pushes of that request. A false return from parse marks a rejected push, while malformed XML or
 * a non-numeric number comes out as an exception.
 */
package com.valtanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

/** Area-resource pushes from the server: records, announced totals and page bookkeeping across pushes. */
@RunWith(RobolectricTestRunner.class)
public class AreaResourcesParserTest {
    /**
     * JUnit builds a new test instance per method, so parser and list start empty in each test and
     * page state carries only across the pushes of one test.
     */
    private final AreaResourcesParser parser = new AreaResourcesParser();
    private final AreaResourcesList list = new AreaResourcesList();

    /**
     * The first record fills every userinfo and positioninfo field; the second carries only uid,
     * utype and an empty status element, so the fields it lacks stay at their defaults.
     */
    private static final String RECORDS =
            "<record><userinfo><uid>1001</uid><utype>1</utype><name>Car 7</name><number>80017</number>"
            + "<subtype>3</subtype><shortnum>17</shortnum><status>1</status></userinfo>"
            + "<positioninfo><positionresult>0</positionresult><localtime>20240105083000</localtime>"
            + "<latitudetype>1</latitudetype><latitude>30512300</latitude>"
            + "<longitudetype>0</longitudetype><longitude>114305500</longitude></positioninfo></record>\n"
            + "<record><userinfo><uid>1002</uid><utype>5</utype><status/></userinfo></record>";

    /**
     * Wraps body in the root element with totalcount="3", so each push made here announces three
     * records; returns the parser's verdict on that push.
     */
    private boolean push(String body) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ptxpusharearesource version=\"1.0\" totalcount=\"3\">" + body + "</ptxpusharearesource>";
        return parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), list);
    }

    /**
     * For example, page(2, 1) gives "<totalpage>2</totalpage><pageindex>1</pageindex>".
     */
    private static String page(int total, int index) {
        return "<totalpage>" + total + "</totalpage><pageindex>" + index + "</pageindex>";
    }

    @Test
    public void recordsAreReadFromUserAndPositionInfo() throws Exception {
        list.start();
        assertTrue(push(RECORDS));
        // 3 comes from the root attribute, not from the two records actually present.
        assertEquals(3, list.getTotalrecord());
        assertEquals(2, list.getCount());
        AreaResourceInfo a = list.getAreaResourceInfo(0);
        assertEquals("1001", a.getUid());
        assertEquals(1, a.getUtype());
        assertEquals("Car 7", a.getName());
        assertEquals("80017", a.getNumber());
        assertEquals(3, a.getSubtype());
        assertEquals("17", a.getShortnum());
        assertEquals(1, a.getStatus());
        assertEquals(0, a.getPositionresult());
        assertEquals("20240105083000", a.getLocaltime());
        assertEquals(1, a.getLatitudetype());
        assertEquals(30512300L, a.getLatitude());
        assertEquals(0, a.getLongitudetype());
        assertEquals(114305500L, a.getLongitude());
        AreaResourceInfo b = list.getAreaResourceInfo(1);
        assertEquals("1002", b.getUid());
        assertEquals(5, b.getUtype());
        assertEquals(0, b.getStatus()); // empty <status/> leaves it unset
    }

    @Test
    public void recordsAreDroppedWhenNoRequestIsOpen() throws Exception {
        // Without start() the records are parsed but not kept, and the push still counts as
        // accepted.
        assertTrue(push(RECORDS));
        assertEquals(0, list.getCount());
        assertEquals(0, list.getListCount());
    }

    @Test
    public void totalcountElementSetsTheRecordTotal() throws Exception {
        // The element's 7 replaces the 3 from the root attribute.
        assertTrue(push("<totalcount>7</totalcount>"));
        assertEquals(7, list.getTotalrecord());
    }

    @Test
    public void pageCountIsKeptApartFromTheRecordTotal() throws Exception {
        list.start();
        // The page count 2 is stored on its own; the record total stays at the attribute's 3.
        assertTrue(push(page(2, 1) + RECORDS));
        assertEquals(2, list.getTotalPage());
        assertEquals(3, list.getTotalrecord());
    }

    @Test
    public void repeatedPageIndexIsRejectedUntilTheRequestEnds() throws Exception {
        list.start();
        assertTrue(push(page(2, 1)));
        // Index 1 again within the same request is refused, while index 2 is new and accepted.
        assertFalse(push(page(2, 1)));
        assertTrue(push(page(2, 2)));
        list.end();
        // After end() and a new start(), index 1 is accepted again.
        list.start();
        assertTrue(push(page(2, 1)));
    }

    @Test
    public void changedPageCountIsRejected() throws Exception {
        list.start();
        assertTrue(push(page(2, 1)));
        // The request announced 2 pages; a push claiming 3 is refused even with a fresh index.
        assertFalse(push(page(3, 2)));
    }

    @Test
    public void negativePageCountIsRejected() throws Exception {
        assertFalse(push("<totalpage>-1</totalpage>"));
    }

    @Test
    public void pageIndexOutsideTheAnnouncedPagesIsRejected() throws Exception {
        // Index 1 with no page count announced is refused, and index 3 lies beyond the 2 announced
        // pages.
        assertFalse(push("<pageindex>1</pageindex>"));
        assertFalse(push(page(2, 3)));
    }

    @Test
    public void nonNumericFieldFailsTheParse() {
        list.start();
        // The NumberFormatException leaves parse as an exception rather than a false return.
        assertThrows(NumberFormatException.class, () -> push("<record><userinfo><utype>x</utype></userinfo></record>"));
    }

    @Test
    public void brokenInputFailsTheParse() {
        // The record and uid elements are never closed before the root ends.
        assertThrows(XmlPullParserException.class, () -> push("<record><uid>1</uid>"));
    }

    @Test
    public void emptyInputAddsNothing() throws Exception {
        list.start();
        // Zero bytes, without even the root element: parse returns true and neither records nor a
        // total are set.
        assertTrue(parser.parse(new ByteArrayInputStream(new byte[0]), list));
        assertEquals(0, list.getCount());
        assertEquals(0, list.getTotalrecord());
    }
}
