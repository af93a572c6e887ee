/*
 * Turns PDFBox's content-stream callbacks for page one into one bounding box per painted path. The
 * path-building callbacks pass each point to add(), which grows the box of the path under
 * construction and records the current point. A stroke, fill or fill-and-stroke moves that box
 * into mBoxes, while endPath discards it. Clips, images and shadings add nothing, so the list
 * holds exactly the painted paths in drawing order.
 */
package com.draledex.jezpdf.builder;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;

/**
 * Reads the first page's content back and keeps, for every painted path, the page-space box
 * {minX, minY, maxX, maxY} of all the points that built it (control points included).
 */
final class CPathCollector extends PDFGraphicsStreamEngine {
	final List<float[]> mBoxes = new ArrayList<>();
	private float[] mBox;
	private final Point2D.Float mCurrent = new Point2D.Float();

	private CPathCollector(PDPage oPage) {
		super(oPage);
	}

	static List<float[]> paths(byte[] pb) throws Exception {
		try (PDDocument oDoc = Loader.loadPDF(pb)) {
			CPathCollector oCollector = new CPathCollector(oDoc.getPage(0));
			oCollector.processPage(oDoc.getPage(0));
			return oCollector.mBoxes;
		}
	}

	private void add(float x, float y) {
		// The first point of a path seeds the box, so no sentinel extremes are needed.
		if (mBox == null)
			mBox = new float[] { x, y, x, y };
		mBox[0] = Math.min(mBox[0], x);
		mBox[1] = Math.min(mBox[1], y);
		mBox[2] = Math.max(mBox[2], x);
		mBox[3] = Math.max(mBox[3], y);
		// mCurrent answers getCurrentPoint for the engine.
		mCurrent.setLocation(x, y);
	}

	private void paint() {
		// A paint with no points before it adds no box.
		if (mBox != null)
			mBoxes.add(mBox);
		mBox = null;
	}

	@Override
	public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
		for (Point2D p : new Point2D[] { p0, p1, p2, p3 })
			add((float) p.getX(), (float) p.getY());
	}

	@Override
	public void moveTo(float x, float y) {
		add(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		add(x, y);
	}

	@Override
	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		add(x1, y1);
		add(x2, y2);
		add(x3, y3);
	}

	@Override
	public Point2D getCurrentPoint() {
		return mCurrent;
	}

	@Override
	public void strokePath() {
		paint();
	}

	@Override
	public void fillPath(int nWindingRule) {
		paint();
	}

	@Override
	public void fillAndStrokePath(int nWindingRule) {
		paint();
	}

	@Override
	public void endPath() {
		// The n operator ends a path without painting it, as after a clip, so its points are
		// dropped rather than recorded.
		mBox = null;
	}

	@Override
	public void clip(int nWindingRule) {
	}

	@Override
	public void closePath() {
	}

	@Override
	public void drawImage(PDImage oImage) {
	}

	@Override
	public void shadingFill(COSName oShadingName) {
	}
}
