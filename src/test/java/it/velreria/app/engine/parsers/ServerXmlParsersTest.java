/*
 * Feeds small hand-written XML answers to the theme, instance-list and user-info parsers and
 * checks the fields they fill. The theme and instance-list results first go through serialize and
 * deSerialize, so the asserts also cover that round trip. The cases cover which nesting level is
 * read, repeated elements, whitespace around numbers and a hide attribute.
 */
package it.velreria.app.engine.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.velreria.app.engine.model.DM_Theme;
import it.velreria.engine.shared.model.DM_InstanceListElement;
import it.velreria.engine.shared.model.DM_UserInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers of the DM server's theme, instance-list and user-info answers. */
@RunWith(RobolectricTestRunner.class)
public class ServerXmlParsersTest {

	@Test
	public void themeReadsScreenMenuAndGridOneLevelBelowTheRoot() throws Exception {
		String xml = "<theme id=\"T1\" number=\"3\" renderer_type=\"grid\" screen_resolution=\"480x800\">"
				+ "<style><screen id_background=\"BG1\"/>"
				+ "<menu width=\"480\" height=\"600\" left=\"0\" top=\"100\">"
				+ "<renderer image_width=\"96\" image_height=\"72\"/><renderer image_width=\"1\"/>"
				+ "<color>#112233</color><color_over>#445566</color_over>"
				+ "<column_number> 3 </column_number><cell_width>150</cell_width></menu></style></theme>";

		// The parser built from the XML is serialized and read back before getTheme, so a field
		// lost in that round trip fails here as well.
		DM_Theme theme = DM_ThemeParser.deSerialize(DM_ThemeParser.serialize(new DM_ThemeParser(xml))).getTheme();

		assertEquals("T1", theme.id);
		assertEquals("3", theme.version);
		assertEquals("grid", theme.type);
		assertEquals("BG1", theme.screenIdBackground);
		// Of the two renderer elements, the values 96 and 72 come from the first; the second's
		// image_width of 1 does not replace them.
		assertEquals("96", theme.imageWidth);
		assertEquals("72", theme.imageHeight);
		assertEquals("#445566", theme.menuColorOver);
		// The spaces around 3 in column_number are trimmed away.
		assertEquals("3", theme.columnNumber);
		assertEquals("150", theme.cellWidth);
		// With no cell_height element, the field stays null.
		assertNull(theme.cellHeight);
	}

	@Test
	public void instanceListTakesOnlyTheRootsInstanceChildren() throws Exception {
		String xml = "<instances><instance code=\"PED\"><name>Pedemontana</name></instance>"
				+ "<group><instance code=\"NESTED\"><name>x</name></instance></group>"
				+ "<instance code=\"VAL\"><name>Valle</name></instance></instances>";

		ArrayList<DM_InstanceListElement> instances = DM_InstanceListParser
				.deSerialize(DM_InstanceListParser.serialize(new DM_InstanceListParser(xml))).getInstances();

		// The instance nested inside group is skipped, leaving two in document order.
		assertEquals(2, instances.size());
		assertEquals("PED", instances.get(0).code);
		assertEquals("Pedemontana", instances.get(0).name);
		assertEquals("VAL", instances.get(1).code);
	}

	@Test
	public void userInfoFieldsWithoutTheHideAttributeAreReadAndVisible() throws Exception {
		String xml = "<sso><user-info><email>mario.rossi@example.org</email><given-name hide=\"1\">Mario</given-name>"
				+ "<family-name>Rossi</family-name><username>mario.rossi</username></user-info></sso>";

		DM_UserInfo user = new DM_UserInfoParser(xml, new DM_UserInfo()).doParse();

		assertTrue(user.isEmailVisible());
		// given-name carries hide="1", so the name is not visible, while the email, which has no
		// such attribute, is.
		assertFalse(user.isNameVisible());
		assertEquals("Rossi", user.getSurname());
		assertEquals("mario.rossi", user.getUserName());
	}
}
