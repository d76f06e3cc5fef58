package com.valtanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Xml;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** The XML documents the terminal sends to the dispatch server (GPS report, PTZ control, area query, device status). */
@RunWith(RobolectricTestRunner.class)
public class XmlBuildersTest {

    /** Reads xml back into "path@attr=value" and "path=text" (leaf elements) lines, in document order. */
    private static List<String> flatten(String xml) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        List<String> out = new ArrayList<>();
        List<String> path = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        boolean leaf = false;
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (e == XmlPullParser.START_TAG) {
                path.add(p.getName());
                String at = String.join("/", path);
                for (int i = 0; i < p.getAttributeCount(); i++) {
                    out.add(at + "@" + p.getAttributeName(i) + "=" + p.getAttributeValue(i));
                }
                text.setLength(0);
                leaf = true;
            } else if (e == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (e == XmlPullParser.END_TAG) {
                if (leaf) {
                    out.add(String.join("/", path) + "=" + text);
                }
                path.remove(path.size() - 1);
                leaf = false;
            }
        }
        return out;
    }

    private static GpsInfo gps() {
        GpsInfo gi = new GpsInfo();
        gi.req_id = "R42";
        gi.result = 0;
        gi.mstatus = 1;
        gi.localtime = "20240105083000";
        gi.titudetype = 1;
        gi.titude = "30.5123";
        gi.longitudetype = 0;
        gi.longitude = "114.3055";
        gi.speed = 12.9f;
        gi.bearing = -3.7f;
        gi.radius = 50;
        return gi;
    }

    @Test
    public void gpsReportCarriesPositionWithWholeSpeedAndBearing() throws Exception {
        String p = "REPORT/LTRR/POSINFO/";
        assertEquals(Arrays.asList("REPORT@VER=0.01", "REPORT/LTRR/REQ_ID=R42",
                "REPORT/LTRR/RESULT=0", "REPORT/LTRR/MSSTATUS=1",
                p + "POSITIONRESULT=2", p + "LOCALTIME=20240105083000", p + "LATTITUDETYPE=1",
                p + "LATTITUDE=30.5123", p + "LONGITUDETYPE=0", p + "LONGITUDE=114.3055",
                p + "VELOCITY=12", p + "DIRECTION=-3", p + "RADIUS=50", p + "AREACODE=", p + "STATUS=0"),
                flatten(GpsXmlOpt.serialize(gps())));
    }

    @Test
    public void gpsReportWithoutLocationSendsOnlyTheHeader() throws Exception {
        GpsInfo gi = gps();
        gi.mLocationResultOK = false;
        gi.result = 1;
        assertEquals(Arrays.asList("REPORT@VER=0.01", "REPORT/LTRR/REQ_ID=R42",
                "REPORT/LTRR/RESULT=1", "REPORT/LTRR/MSSTATUS=1"),
                flatten(GpsXmlOpt.serialize(gi)));
    }

    @Test
    public void ptzControlWritesEveryBlockInFixedOrder() throws Exception {
        IPCControlInfo ci = new IPCControlInfo();
        ci.deviceId = "cam9";
        ci.control_type = "1";
        ci.ttype = "up";
        ci.ttype_speed = "s1";
        ci.ptype = "left";
        ci.ptype_speed = "s2";
        ci.ztype = "in";
        ci.ftype_degree = "d1";
        ci.iris = "open";
        ci.iris_degree = "d2";
        ci.ctype_speed = "s3";
        ci.preset_ptype = "set";
        ci.presetid = "4";
        ci.stype_speed = "s4";
        String i = "Control/INFO/";
        assertEquals(Arrays.asList("Control/DEVICEID=cam9", "Control/CONTROL_TYPE=1",
                i + "TILT/TTYPE=up", i + "TILT/SPEED=s1", i + "PAN/PTYPE=left", i + "PAN/SPEED=s2",
                i + "ZOOM/ZTYPE=in", i + "ZOOM/MULTIPLE=", i + "FOCUS/FTYPE=", i + "FOCUS/DEGREE=d1",
                i + "IRIS/ITYPE=open", i + "IRIS/DEGREE=d2", i + "CRUISE/CTYPE=", i + "CRUISE/GROUPID=",
                i + "CRUISE/CRUISEID=", i + "CRUISE/SPEED=s3", i + "CRUISE/TIME=", i + "PRESET/PTYPE=set",
                i + "PRESET/PRESETID=4", i + "SCAN/STYPE=", i + "SCAN/SCANID=", i + "SCAN/SPEED=s4"),
                flatten(IPCControlXmlOpt.serialize(ci)));
    }

    @Test
    public void areaQueryCarriesUserPositionAndRadius() throws Exception {
        MyLocationInfo mi = new MyLocationInfo();
        mi.setUtype(1);
        mi.setUid("8001");
        mi.setLatitudeType(1);
        mi.setLatitude((1L << 32) + 30512300L); // only the low 32 bits are sent
        mi.setLongitudeType(0);
        mi.setLongitude(114305500L);
        mi.setRadius(500);
        long before = System.currentTimeMillis();
        List<String> got = flatten(MyLocationXmlOpt.serialize(mi));
        long after = System.currentTimeMillis();

        long id = Long.parseLong(got.remove(0).replace("ptxgetarearesource@correlationid=", ""));
        assertTrue(id >= before && id <= after);
        String r = "ptxgetarearesource/referenceuserinfo";
        assertEquals(Arrays.asList(r + "@valid=true", r + "/userinfo@valid=true",
                r + "/userinfo/utype=1", r + "/userinfo/uid=8001", r + "/positioninfo@valid=true",
                r + "/positioninfo/latitudetype=1", r + "/positioninfo/latitude=30512300",
                r + "/positioninfo/longitudetype=0", r + "/positioninfo/longitude=114305500",
                "ptxgetarearesource/requirementinfo/radius=500"), got);
    }

    @Test
    public void deviceStatusCarriesUidAndNetwork() throws Exception {
        DeviceInfo di = new DeviceInfo();
        di.mUid = "8001";
        di.mType = "LTE";
        di.mSignal = -85;
        assertEquals(Arrays.asList("devicestatus/uid=8001", "devicestatus/netinfo/type=LTE",
                "devicestatus/netinfo/signal=-85"), flatten(DeviceXmlOpt.serialize(di)));
    }
}
