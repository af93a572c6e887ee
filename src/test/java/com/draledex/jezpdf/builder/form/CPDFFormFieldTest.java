/*
 * Builds a one-page form and reads it back with PDFBox to check the field tree, values, widget
 * page links and appearance streams. form() is the shared builder: each field takes the document's
 * current object offset and encryption, is placed on the page as an annotation and is registered
 * with the document, and close() writes the bytes. Its flag turns off radio export values so the
 * second test can reach the error path.
 */
package com.draledex.jezpdf.builder.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draledex.jezpdf.builder.CEZPDFDocument;
import com.draledex.jezpdf.builder.CPDFPage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDNonTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.Test;

class CPDFFormFieldTest {
	/**
	 * Export values and name suffixes, in button order; index 1, green, is switched on.
	 */
	private static final String[] COLORS = { "red", "green", "blue" };

	/** A page with a checked checkbox, a radio group with its second button on, a signature and a pen field. */
	private static byte[] form(boolean hasExportValues) throws Exception {
		ByteArrayOutputStream oOS = new ByteArrayOutputStream();
		CEZPDFDocument oDoc = new CEZPDFDocument();
		oDoc.create(oOS);
		CPDFPage oPage = oDoc.addPage(CPDFPage.A4);

		CPDFCheckBoxField oCheckBox = new CPDFCheckBoxField(oDoc.getObjectOffset(), oDoc.getEncryption(), oPage);
		// The dotted name makes a parent field "form" with a child "agree" in the written tree.
		oCheckBox.setName("form.agree");
		oCheckBox.setRect(50, 50, 65, 65);
		oCheckBox.setExportValue("Yes");
		// true selects the on state, so the field's value becomes its export value.
		oCheckBox.setAppearanceState(true);
		oPage.addAnnotation(oCheckBox);
		oDoc.addFormField(oCheckBox);

		CPDFRadioButtonGroup oGroup = new CPDFRadioButtonGroup(oDoc.getObjectOffset(), oDoc.getEncryption(), oPage);
		oGroup.setName("form.color");
		oGroup.setFieldFlags(CPDFFormField.BTN_RADIO | CPDFFormField.BTN_NOTOGGLETOOFF);
		for (int i = 0; i < COLORS.length; i++) {
			CPDFRadioButtonField oButton = new CPDFRadioButtonField(oDoc.getObjectOffset(), oDoc.getEncryption(), oPage);
			oButton.setName("form.color." + COLORS[i]);
			// Buttons are 15 units wide and 20 apart: x 50-65, 70-85, 90-105.
			oButton.setRect(50 + 20 * i, 100, 65 + 20 * i, 115);
			if (hasExportValues)
				oButton.setExportValue(COLORS[i]);
			oButton.setAppearanceState(i == 1);
			// Each button is a child of the group and a page widget; only the group is added as a
			// form field.
			oGroup.addChild(oButton);
			oPage.addAnnotation(oButton);
		}
		oDoc.addFormField(oGroup);

		CPDFFormField[] oFields = { new CPDFSignatureField(oDoc.getObjectOffset(), oDoc.getEncryption(), oPage),
				new CPDFPenField(oDoc.getObjectOffset(), oDoc.getEncryption(), oPage) };
		for (int i = 0; i < 2; i++) {
			oFields[i].setName(i == 0 ? "sig" : "pen");
			// 200 by 50 rectangles at y 200 and y 300.
			oFields[i].setRect(50, 200 + 100 * i, 250, 250 + 100 * i);
			oPage.addAnnotation(oFields[i]);
			oDoc.addFormField(oFields[i]);
		}
		// Writing finishes here; the bytes are only complete after close.
		oDoc.close();
		return oOS.toByteArray();
	}

	/**
	 * Partial names are the last segment, e.g. "agree" for "form.agree".
	 */
	private static List<String> names(List<PDField> oFields) {
		List<String> oNames = new ArrayList<>();
		for (PDField oField : oFields)
			oNames.add(oField.getPartialName());
		return oNames;
	}

	@Test
	void fieldsFormATreeAndTheirWidgetsSitOnThePage() throws Exception {
		// The second document of a run must not point at the first one's appearance objects.
		for (int nRun = 0; nRun < 2; nRun++) {
			// A new document each run, built in the same process as the first.
			try (PDDocument oDoc = Loader.loadPDF(form(true))) {
				PDAcroForm oForm = oDoc.getDocumentCatalog().getAcroForm();
				COSArray oTop = oForm.getCOSObject().getCOSArray(COSName.FIELDS);
				// Three top-level fields: the "form" parent, sig and pen, in the order added.
				assertEquals(3, oTop.size());
				COSDictionary oPen = (COSDictionary) oTop.getObject(2);
				assertEquals("pen", oPen.getString(COSName.T));
				// PDFBox has no pen field type, so its raw /FT entry is checked.
				assertEquals(COSName.getPDFName("Pen"), oPen.getCOSName(COSName.FT));
				// Children keep insertion order: agree, then color.
				assertEquals(List.of("agree", "color"), names(((PDNonTerminalField) oForm.getField("form")).getChildren()));
				assertTrue(oForm.getField("sig") instanceof PDSignatureField);

				PDCheckBox oCheckBox = (PDCheckBox) oForm.getField("form.agree");
				// The on state is named /0; its export value "Yes" stands in /Opt.
				assertEquals(COSName.getPDFName("0"), oCheckBox.getWidgets().get(0).getAppearanceState());
				assertEquals("Yes", oCheckBox.getValue());
				PDRadioButton oRadio = (PDRadioButton) oForm.getField("form.color");
				// The radio group's export values follow button order.
				assertEquals(List.of(COLORS), oRadio.getExportValues());
				assertEquals("green", oRadio.getValue());

				PDPage oPage = oDoc.getPage(0);
				List<PDAnnotation> oWidgets = oPage.getAnnotations();
				// Six widgets: the checkbox, three radio buttons, the signature and the pen.
				assertEquals(6, oWidgets.size());
				int nAppearances = 0;
				for (PDAnnotation oWidget : oWidgets) {
					// Each widget's /P is the page dictionary object itself, not a copy.
					assertSame(oPage.getCOSObject(), oWidget.getCOSObject().getCOSDictionary(COSName.P));
					COSDictionary oAP = oWidget.getCOSObject().getCOSDictionary(COSName.AP);
					// Widgets without an appearance dictionary add nothing to the count.
					if (oAP == null)
						continue;
					COSDictionary oNormal = oAP.getCOSDictionary(COSName.N);
					for (COSName oState : oNormal.keySet()) {
						COSStream oStream = (COSStream) oNormal.getDictionaryObject(oState);
						assertEquals(COSName.FORM, oStream.getCOSName(COSName.SUBTYPE));
						nAppearances++;
					}
				}
				// Each state key in each normal appearance is one form XObject; the six widgets
				// hold 8 in total.
				assertEquals(8, nAppearances);
			}
		}
	}

	@Test
	void fieldsNeedANameAndRadioButtonsAnExportValue() throws Exception {
		CEZPDFDocument oDoc = new CEZPDFDocument();
		oDoc.create(new ByteArrayOutputStream());
		CPDFPage oPage = oDoc.addPage(CPDFPage.A4);
		// A field without a name is refused when added to the document.
		Exception e = assertThrows(Exception.class, () -> oDoc.addFormField(new CPDFPenField(oDoc.getObjectOffset(), null, oPage)));
		assertEquals("A form field name must be set", e.getMessage());

		// Without export values the first button, red, is reported by its full name.
		e = assertThrows(Exception.class, () -> form(false));
		assertEquals("form.color.red value is null. Radio button must have a export value", e.getMessage());
	}
}
