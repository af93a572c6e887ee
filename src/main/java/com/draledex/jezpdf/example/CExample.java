package com.draledex.jezpdf.example;

import com.draledex.jezpdf.builder.CEZPDFDocument;
import com.draledex.jezpdf.builder.CPDFPage;
import com.draledex.jezpdf.builder.CPageContext;
import com.draledex.jezpdf.builder.CTrueTypeFont;

import java.io.FileOutputStream;

/**
 * Writes a one-page PDF with a line of text inside a stroked rectangle. Arguments: the output
 * file, then optionally the TrueType font to embed.
 */
public class CExample {
	public static void main(String[] args) throws Exception {
		String sFontPath = args.length > 1 ? args[1] : "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
		CTrueTypeFont oFont = new CTrueTypeFont();
		oFont.init(sFontPath);

		FileOutputStream oOS = new FileOutputStream(args[0]);
		CEZPDFDocument oDoc = new CEZPDFDocument();
		oDoc.create(oOS);
		CPDFPage oPage = oDoc.addPage(CPDFPage.A4);
		CPageContext oContext = oPage.getContext();
		oContext.setFont(oFont, 24, 0);
		oContext.textOut(72, 100, "Hello from jezpdf");
		oContext.rectangle(60, 60, 300, 60);
		oContext.strokePath();
		oDoc.close();
		oOS.close();
	}
}
