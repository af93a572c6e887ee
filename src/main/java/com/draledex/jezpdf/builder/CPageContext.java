/*
 * Builds the drawing instructions of one PDF page as text in an in-memory byte buffer, using the
 * content-stream operators the CCommand constants name. Callers give coordinates with the origin
 * at the top left and y growing downward, and yLPtoPP flips each y against the page height before
 * it is written. Path methods add segments and set mIsBeginPath, and paint methods write a
 * painting operator and clear it. Text and image methods first end any open path with n, then wrap
 * their output in q ... Q so that font, width and render-mode changes stay local. Text methods
 * resolve glyphs through the current CPDFFont, so setFont must be called before any of them.
 */
package com.draledex.jezpdf.builder;

import com.draledex.jezpdf.builder.io.BufferedByteArrayOutputStream;
import com.draledex.jezpdf.builder.io.CTextOutputStream;
import com.draledex.jezpdf.builder.util.CByteFormat;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class CPageContext {

	/**
	 * Points per millimetre, rounded from n * 72 / 25.4; mm2pt(10) gives about 28.35, matching
	 * _10mm.
	 */
	public static final float _1mm = 2.83f;
	public static final float _2mm = 5.67f;
	public static final float _3mm = 8.5f;
	public static final float _4mm = 11.34f;
	public static final float _5mm = 14.17f;
	public static final float _6mm = 17.01f;
	public static final float _7mm = 19.84f;
	public static final float _8mm = 22.68f;
	public static final float _9mm = 25.51f;
	public static final float _10mm = 28.35f;
	public static final float _11mm = 31.18f;
	public static final float _12mm = 34.02f;
	public static final float _13mm = 36.85f;
	public static final float _14mm = 39.69f;
	public static final float _15mm = 42.52f;
	public static final float _16mm = 45.35f;
	public static final float _17mm = 48.19f;
	public static final float _18mm = 51.02f;
	public static final float _19mm = 53.86f;
	public static final float _20mm = 56.69f;

	/**
	 * Values written by setLineCap, which ignores anything outside 0 to 2.
	 */
	public static final int LINE_CAP_BUTT = 0;
	public static final int LINE_CAP_ROUND = 1;
	public static final int LINE_CAP_PROJECTING_SQUARE = 2;

	/**
	 * Values written by setLineJoin, which ignores anything outside 0 to 2.
	 */
	public static final int LINE_JOIN_MITER = 0;
	public static final int LINE_JOIN_ROUND = 1;
	public static final int LINE_JOIN_BEVEL = 2;

	/**
	 * Bit flags for textOut and drawText; DT_TOP and DT_LEFT are zero, so top and left alignment
	 * apply when no other flag of their kind is set.
	 */
	public static final int DT_TOP = 0x00000000;
	public static final int DT_LEFT = 0x00000000;
	public static final int DT_HCENTER = 0x00000001;
	public static final int DT_RIGHT = 0x00000002;
	public static final int DT_VCENTER = 0x00000004;
	public static final int DT_BOTTOM = 0x00000008;
	public static final int DT_SINGLELINE = 0x00000020;
	public static final int DT_CALCRECT = 0x00000400;
	public static final int DT_HVCENTER = DT_HCENTER | DT_VCENTER;

	/**
	 * Receives every operator of the page in the order the methods are called; size and
	 * toByteArray read it back.
	 */
	protected BufferedByteArrayOutputStream mContents;
	/**
	 * Writes numbers as text into mContents, so numbers and the operator bytes written straight to
	 * mContents interleave in one stream.
	 */
	protected CTextOutputStream mTOS;
	
	protected float mWidth;
	protected float mHeight;
	protected CPDFPage mPage;	
	protected CPDFFont mCurrentFont;
	/**
	 * Percentage; 100 means unscaled, and text widths are multiplied by value / 100.
	 */
	protected float mHorizontalScaling;
	/**
	 * Percentage of the font height used as the distance between baselines in multi-line drawText.
	 */
	private float mLineSpacingRatio;
	
	protected Stack<CGraphicsInfo> mGraphStateStack;
	protected CGraphicsInfo mGraphState;

	/**
	 * Scratch buffers shared by the text methods, reallocated only when a longer text arrives and
	 * never shrunk, so only the first n entries of a call are meaningful.
	 */
	protected int mGlyphIndex[];
	protected short mGlyphWidths[];
	protected int mUnicodes[];
	/**
	 * Caller-supplied advance of each character, filled only by drawChars.
	 */
	protected float mGlyphRealWidths[];
	/**
	 * True while path segments have been written but not yet painted, clipped or closed; text and
	 * image output write n first when it is set.
	 */
	protected boolean mIsBeginPath;
	
	//*****************************
	// Class Construct & Destruct
	//*****************************
	
	public CPageContext(float fWidth, float fHeight, CPDFPage poPage) throws IOException {
		mWidth = fWidth;
		mHeight = fHeight;
		mContents = new BufferedByteArrayOutputStream(32768, 32768);
		mTOS = new CTextOutputStream(mContents);
		mPage = poPage;
		mHorizontalScaling = 100.0f;
		mLineSpacingRatio = 100.0f;

		// create graphics info
		mGraphState = new CGraphicsInfo();
		mGraphStateStack = new Stack<CGraphicsInfo>();
		mGraphStateStack.push(mGraphState);
		mIsBeginPath = false;
	}

	//*****************************
	// Interface Method
	//*****************************
	public float getWidth() {
		return this.mWidth;
	}
	public float getHeight() {
		return this.mHeight;
	}
	/**
	 * Byte count of the content written so far.
	 */
	public long size() {
		return this.mContents.size();
	}
	public byte[] toByteArray() {
		return this.mContents.toByteArray();
	}
	//*****************************
	// Function Method(~CPDFPage)
	//*****************************
	private float yLPtoPP(float y) {
		// Maps a top-left y to PDF space; with a height of 842, y = 100 becomes 742.
		return (this.mHeight - y);
	}
	//*******************************************
	//	공간을 이용한 그리기 - (PATH Drawing)
	//*******************************************
	public void angleArc(float x, float y, int radius, float startAngle, float sweepAngle) throws Exception
	{
		// Arc2D measures angles so that 90 points up on screen; because each y is flipped, the arc
		// looks the same in the PDF as it would on screen.
		Arc2D.Double area = new Arc2D.Double();
		area.setArcByCenter(x, y, radius, startAngle, sweepAngle, Arc2D.OPEN);

		// A move to the centre (x, y) is written before the iterator's own segments, so the arc
		// path opens with that point.
		PathIterator iter = area.getPathIterator(null);
		float[] dpt = new float[6];
		// start position
		this.mTOS.write(x);
		this.mContents.write(' ');
		this.mTOS.write(yLPtoPP(y));
		this.mContents.write(CCommand.m);
		// draw path
		while(iter.isDone() == false)
		{
			// Move, line and cubic segments are written with y flipped; the iterator's close and
			// quadratic segment types write nothing here.
			int nType = iter.currentSegment(dpt);
			if(nType == PathIterator.SEG_MOVETO){
				moveTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_LINETO){
				lineTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_CUBICTO){
				this.mTOS.write(dpt[0]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[1])); this.mContents.write(' ');
				this.mTOS.write(dpt[2]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[3])); this.mContents.write(' ');
				this.mTOS.write(dpt[4]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[5])); this.mContents.write(CCommand.c);
			}
			iter.next();
		}
		this.mIsBeginPath = true;
	}
	public void ellipse(float left, float top, float width, float height) throws Exception
	{
		// Java approximates the ellipse with cubic curves; each curve's three points are flipped
		// and written as one c operator.
		Ellipse2D.Double area = new Ellipse2D.Double(left, top, width, height);
		PathIterator iter = area.getPathIterator(null);
		float[] dpt = new float[6];
		// draw path
		while(iter.isDone() == false)
		{
			int nType = iter.currentSegment(dpt);
			if(nType == PathIterator.SEG_MOVETO){
				moveTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_LINETO){
				lineTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_CUBICTO){
				this.mTOS.write(dpt[0]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[1])); this.mContents.write(' ');
				this.mTOS.write(dpt[2]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[3])); this.mContents.write(' ');
				this.mTOS.write(dpt[4]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[5])); this.mContents.write(CCommand.c);
			}
			iter.next();
		}
		this.mIsBeginPath = true;
	}
	public void roundRect(float left, float top, float width, float height, float arcWidth, float arcHeight) throws Exception
	{
		// The straight edges arrive as line segments and the rounded corners as cubics, both
		// emitted through the same loop as ellipse.
		RoundRectangle2D.Double area = new RoundRectangle2D.Double(left, top, width, height, arcWidth, arcHeight);
		PathIterator iter = area.getPathIterator(null);
		float[] dpt = new float[6];
		// draw path
		while(iter.isDone() == false)
		{
			int nType = iter.currentSegment(dpt);
			if(nType == PathIterator.SEG_MOVETO){
				moveTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_LINETO){
				lineTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_CUBICTO){
				this.mTOS.write(dpt[0]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[1])); this.mContents.write(' ');
				this.mTOS.write(dpt[2]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[3])); this.mContents.write(' ');
				this.mTOS.write(dpt[4]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[5])); this.mContents.write(CCommand.c);
			}
			iter.next();
		}
		this.mIsBeginPath = true;
	}
	public void arc(float fLeftRect, float fTopRect, float fRightRect, float fBottomRect, float fXStartArc, float fYStartArc, float fXEndArc, float fYEndArc) throws Exception
	{
		float fStartAngle, fSweepAngle, fWidth, fHeight;
		//타원의 경계지정...
		Rectangle2D.Double rect = new Rectangle2D.Double(fLeftRect, fTopRect, fRightRect-fLeftRect+1, fBottomRect-fTopRect+1);

		// Bounding rectangle plus two radial points: the arc starts where the ray from the centre
		// through the start point meets the ellipse and ends on the ray through the end point.
		Arc2D.Double area = new Arc2D.Double();

		// Each point's angle comes from its offset to the centre divided by the rectangle's width
		// and height, so an ellipse is treated like a circle; in a 0,0,100,100 rectangle, point
		// (100, 50) gives 0 degrees and point (50, 0) gives atan(0.5 / 0) = 90 degrees.
		float fCenterX = (fRightRect+fLeftRect)/2;
		float fCenterY = (fBottomRect+fTopRect)/2;

		//호의 시작각을 구한다.
		fWidth = Math.abs(fCenterX-fXStartArc)/(fRightRect-fLeftRect);
		fHeight = Math.abs(fCenterY-fYStartArc)/(fBottomRect-fTopRect);
		// atan of the normalised ratio gives a first-quadrant angle, converted to degrees on the
		// next line.
		fStartAngle =	((float)(Math.atan(fHeight/fWidth)) );
		fStartAngle = (float) (fStartAngle*180 / Math.PI);
		// Quadrant fix in y-down terms: right and above keeps a, right and below gives 360 - a,
		// left and above gives 180 - a, left and below gives 180 + a.
		if(fCenterX <= fXStartArc){
			if(fCenterY < fYStartArc){
				fStartAngle = 360 - fStartAngle;
			}
		}
		else{
			if(fCenterY >= fYStartArc){
				fStartAngle = 180 - fStartAngle;
			}
			else{
				fStartAngle = 180 + fStartAngle;
			}
		}

		//호의 각도를 구한다.
		fWidth = Math.abs(fCenterX-fXEndArc)/(fRightRect-fLeftRect);
		// Same computation for the end point; the result is an absolute angle until the start
		// angle is subtracted below.
		fHeight = Math.abs(fCenterY-fYEndArc)/(fBottomRect-fTopRect);
		fSweepAngle =	((float)(Math.atan(fHeight/fWidth)) );
		fSweepAngle = (float) (fSweepAngle*180 / Math.PI);
		if(fCenterX <= fXEndArc){
			if(fCenterY < fYEndArc){
				fSweepAngle = 360 - fSweepAngle;
			}
		}
		else{
			if(fCenterY >= fYEndArc){
				fSweepAngle = 180 - fSweepAngle;
			}
			else{
				fSweepAngle = 180 + fSweepAngle;
			}
		}

		// The arc runs counter-clockwise from the start angle to the end angle.
		fSweepAngle -= fStartAngle;
		// A negative or zero difference wraps around, so start 300 and end 30 give a sweep of 90,
		// and equal angles give a full 360-degree ellipse.
		if(fSweepAngle <= 0){
			fSweepAngle += 360;
		}
		// OPEN keeps the chord and radii out of the path, so only the curve itself is written.
		area.setArc(rect, fStartAngle, fSweepAngle, Arc2D.OPEN);

		PathIterator iter = area.getPathIterator(null);
		float[] dpt = new float[6];

		while(iter.isDone() == false)
		{
			int nType = iter.currentSegment(dpt);


			if(nType == PathIterator.SEG_MOVETO){
				moveTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_LINETO){
				lineTo(dpt[0], dpt[1]);
			}
			else if(nType == PathIterator.SEG_CUBICTO){
				this.mTOS.write(dpt[0]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[1])); this.mContents.write(' ');
				this.mTOS.write(dpt[2]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[3])); this.mContents.write(' ');
				this.mTOS.write(dpt[4]); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(dpt[5])); this.mContents.write(CCommand.c);
			}
			iter.next();
		}
		this.mIsBeginPath = true;
	}
	/**
	 * Writes the point with y flipped and the m operator; it starts a new subpath.
	 */
	public void moveTo(float x, float y) throws Exception {
		this.mTOS.write(x); this.mContents.write(' ');
		this.mTOS.write(yLPtoPP(y)); this.mContents.write(CCommand.m);
		this.mIsBeginPath = true;
	}
	public void lineTo(float x, float y) throws Exception {
		this.mTOS.write(x); this.mContents.write(' ');
		this.mTOS.write(yLPtoPP(y)); this.mContents.write(CCommand.l);
		this.mIsBeginPath = true;
	}
	public void polyBezier(Point2D.Float[] pt) throws Exception 
	{
		// One start point plus three points per curve, so 7 points give 2 curves and any length
		// not of the form 3k + 1 throws.
		if(pt.length%3 != 1) {
			throw new Exception("Invalid parameter");
		}
		this.moveTo(pt[0].x, pt[0].y);
		for(int i = 1 ; i < pt.length ; i += 3) 
		{
			this.mTOS.write(pt[i  ].x); this.mContents.write(' ');
			this.mTOS.write(yLPtoPP(pt[i  ].y)); this.mContents.write(' ');
			this.mTOS.write(pt[i+1].x); this.mContents.write(' ');
			this.mTOS.write(yLPtoPP(pt[i+1].y)); this.mContents.write(' ');
			this.mTOS.write(pt[i+2].x); this.mContents.write(' ');
			this.mTOS.write(yLPtoPP(pt[i+2].y)); this.mContents.write(CCommand.c);
		}
	}
	/**
	 * naType holds PathIterator segment constants, one per point. A SEG_CUBICTO entry consumes its
	 * own point and the next two, whose type entries are not read. A SEG_CLOSE entry closes the
	 * figure, and an entry of any other type is skipped.
	 */
	public void polyDraw(Point2D.Float[] pt, int[] naType) throws Exception 
	{
		// Both arrays must have the same length; each type entry describes the point at the same
		// index.
		if(pt.length != naType.length) 
		{
			throw new Exception("Invalid argument");
		}
		for(int i = 0;i < pt.length;) 
		{
			if(naType[i] == PathIterator.SEG_MOVETO) {
				this.moveTo(pt[i].x, pt[i].y);
				i++;
			}
			else if(naType[i] == PathIterator.SEG_LINETO) {
				this.lineTo(pt[i].x, pt[i].y);
				i++;
			}
			else if(naType[i] == PathIterator.SEG_CUBICTO) 
			{
				// The control points and end point are pt[i], pt[i+1] and pt[i+2], so the loop
				// skips ahead by three.
				this.mTOS.write(pt[i  ].x); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(pt[i  ].y)); this.mContents.write(' ');
				this.mTOS.write(pt[i+1].x); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(pt[i+1].y)); this.mContents.write(' ');
				this.mTOS.write(pt[i+2].x); this.mContents.write(' ');
				this.mTOS.write(yLPtoPP(pt[i+2].y)); this.mContents.write(CCommand.c);
				i += 3;
			}
			else if(naType[i] == PathIterator.SEG_CLOSE) {
				this.closeFigure();
				i++;
			}
			else {
				i++;
			}
		}
		this.mIsBeginPath = true;
	}
	public void polyLine(Point2D.Float[] pt) throws Exception 
	{
		// The first point is a move and each later point a line; an empty array fails at pt[0].
		this.moveTo(pt[0].x, pt[0].y);
		for(int i = 1;i < pt.length;i++) 
		{
			this.lineTo(pt[i].x, pt[i].y);
		}
	}
	public void polyPolyLine(Point2D.Float[] pt, int[] naPolyPoints) throws Exception 
	{
		// naPolyPoints holds the point count of each polyline, consumed in order from pt; counts
		// {3, 2} draw pt[0]-pt[1]-pt[2] and then pt[3]-pt[4], and a count of 0 still consumes one
		// point for its move.
		int nIndex = 0;
		for(int i = 0;i < naPolyPoints.length;i++) 
		{
			this.moveTo(pt[nIndex].x, pt[nIndex].y);
			nIndex++;
			for(int j = 1;j < naPolyPoints[i];j++) 
			{
				this.lineTo(pt[nIndex].x, pt[nIndex].y);
				nIndex++;
			}
		}
	}
	public void fillRect(float x, float y, float width, float height) throws Exception 
	{
		// The flipped y is the top edge in PDF space, so a negative height extends the rectangle
		// downward; on an 842-high page, y = 100 and height 50 cover top-left rows 100 to 150. The
		// f operator paints it at once, so no path stays open.
		this.mTOS.write(x); this.mContents.write(' ');
		this.mTOS.write(yLPtoPP(y)); this.mContents.write(' ');
		this.mTOS.write(width); this.mContents.write(' ');
		this.mTOS.write(-height); this.mContents.write( CCommand.re);
		this.mContents.write(CCommand.f);
		this.mIsBeginPath = false;
	}
	public void rectangle(float x, float y, float width, float height) throws Exception 
	{
		// Same re output as fillRect, but the path stays open for a later stroke, fill or clip.
		this.mTOS.write(x); this.mContents.write(' ');
		this.mTOS.write(yLPtoPP(y)); this.mContents.write(' ');
		this.mTOS.write(width); this.mContents.write(' ');
		this.mTOS.write(-height); this.mContents.write(CCommand.re);
		this.mIsBeginPath = true;
	}
	public void closeFigure() throws Exception {
		// Writes h and clears the open-path flag.
		this.mContents.write(CCommand.h);
		this.mIsBeginPath = false;
	}
	public void fillPath() throws Exception {
		this.mContents.write(CCommand.f);
		this.mIsBeginPath = false;
	}
	public void selectClipPath() throws Exception {
		// W followed by n makes the current path the clip region without painting it; the clip
		// lasts until a matching restoreState.
		this.mContents.write(CCommand.W); this.mContents.write(CCommand.n);
		this.mIsBeginPath = false;
	}
	public void strokeAndFillPath() throws Exception {
		// Writes the b operator, which in PDF closes, fills and strokes the current path.
		this.mContents.write(CCommand.b);
		this.mIsBeginPath = false;
	}
	public void strokePath() throws Exception {
		// Writes the S operator, which strokes without filling.
		this.mContents.write(CCommand.S);
		this.mIsBeginPath = false;
	}
	//**********************************
	//	글자출력 private virtual
	//**********************************
	private float _init_H_0Degree(float x, float y, int nNumGlyphs) throws Exception {
		// Positions the text, writes the glyphs of mGlyphIndex[0 .. nNumGlyphs) as one hex string
		// and returns its advance; it needs at least one glyph and a text object already opened by
		// BT.
		float fWidth;
		float fKerning;
		float fGlyphWidth;
		int nGlyph = 0, nxGlyph = 0;

		// character offset 이동
		y = this.yLPtoPP(y);

		// Italic is drawn by writing a full text matrix with a fixed skew of 15 through
		// CTransform, with the scale entries reset to 1; otherwise Td sets the start point.
		int nStyle = this.mCurrentFont.getStyle();
		if((nStyle & CPDFFont.ITALIC) != 0){
			CTransform ItalicXForm = new CTransform();
			ItalicXForm.skew(0, 15);
			ItalicXForm.mM11 = 1;
			ItalicXForm.mM22 = 1;
			this.mTOS.write(ItalicXForm.mM11); this.mContents.write(' ');//a
			this.mTOS.write(ItalicXForm.mM12); this.mContents.write(' ');//b
			this.mTOS.write(ItalicXForm.mM21); this.mContents.write(' ');//c
			this.mTOS.write(ItalicXForm.mM22); this.mContents.write(' ');//d
			this.mTOS.write(x); this.mContents.write(' ');
			this.mTOS.write(y); this.mContents.write(CCommand.Tm);
		}
		else{
			this.mTOS.write(x); 
			this.mContents.write(' ');
			this.mTOS.write(y); 
			this.mContents.write(CCommand.Td);
		}

		// Each glyph index is formatted as a hex short inside one <...> string, so the whole run
		// is shown by a single Tj.
		this.mContents.write('<');
		nxGlyph = nGlyph = this.mGlyphIndex[0];
		this.mContents.write(CByteFormat.formatHex((short) nxGlyph));
		fWidth = this.mCurrentFont.getGlyphWidth(nGlyph);
		// The width is the sum of glyph advances plus the kerning of each adjacent glyph pair,
		// looked up by glyph index. For three glyphs the result is w0 + (w1 + k01) + (w2 + k12).
		for(int i = 1;i < nNumGlyphs;i++)
		{
			nxGlyph = this.mGlyphIndex[i];
			this.mContents.write(CByteFormat.formatHex((short) nxGlyph));
			fGlyphWidth = this.mCurrentFont.getGlyphWidth(nxGlyph);
			fKerning = this.mCurrentFont.getKerning(nGlyph, nxGlyph);
			fWidth += (fGlyphWidth + fKerning);
			nGlyph = nxGlyph;
		}
		// The loop summed advances and kerning; after Tj, that sum is multiplied by
		// mHorizontalScaling / 100, so a 17.5 sum at 80 percent returns 14.
		this.mContents.write('>');
		this.mContents.write(CCommand.Tj);

		// 폭을 구해 return한다.
		fWidth *= (this.mHorizontalScaling/100.0f);
		return fWidth;
	}
	private float _textOut(float x, float y, int nNumGlyphs) throws Exception
	{
		// Opens q and BT, sets font and size, applies scaling and bold, draws the glyph run, ends
		// the text object, then adds underline and strikeout lines before the closing Q.
		float fWidth = 0;
		if(nNumGlyphs < 1)
			return 0;

		float fHeight = this.mCurrentFont.getHeight();
		int nStyle = this.mCurrentFont.getStyle();

		float fStrikeoutPosition = this.mCurrentFont.getStrikeoutPosition();
		float fStrikeoutThickness = this.mCurrentFont.getStrikeoutThickness();
		float fUnderlinePosition = this.mCurrentFont.getUnderlinePosition();
		float fUnderlineThickness = this.mCurrentFont.getUnderlineThickness();

		// A text object cannot begin while a path is still under construction, so the open path is
		// ended with n first.
		if(this.mIsBeginPath){
			this.mContents.write("n\n".getBytes());
			this.mIsBeginPath = false;
		}

		this.mContents.write(CCommand.q);
		this.mContents.write(CCommand.BT);
		this.mContents.write('/'); this.mContents.write(this.mCurrentFont.getFontID().getBytes());
		this.mContents.write(' ');
		this.mContents.write(CByteFormat.format(fHeight));
		this.mContents.write(CCommand.Tf);
		//수평크기
		if((int)this.mHorizontalScaling != 100){
			// The check truncates the scaling to int, so a value such as 100.5 writes no Tz.
			this.mContents.write(CByteFormat.format(this.mHorizontalScaling));
			this.mContents.write(CCommand.Tz);
		}
		//Bold
		if((nStyle&CPDFFont.BOLD) != 0){
			// Bold is simulated with render mode 2 (fill, then stroke) and a stroke width of 10
			// percent of the font height, so a 12-point font gets a 1.2-wide outline.
			this.mContents.write(Float.toString(fHeight*0.10f).getBytes());
			this.mContents.write(CCommand.w);
			this.mContents.write('2');
			this.mContents.write(CCommand.Tr);
		}
		//Get Text Width
		fWidth = this._init_H_0Degree(x, y, nNumGlyphs);
		//Write END
		this.mContents.write(CCommand.ET);

		// underline처리
		if((nStyle & CPDFFont.UNDERLINE) != 0)
		{
			// The line is built from the top-left baseline y minus the font's position and then
			// flipped; if the font reports -2, the line sits 2 units below the baseline.
			fUnderlinePosition = this.mCurrentFont.getUnderlinePosition();
			fUnderlineThickness = this.mCurrentFont.getUnderlineThickness();
			// 폭지정...
			this.mTOS.write(fUnderlineThickness); this.mContents.write(' ');
			this.mContents.write(CCommand.w);

			float d = y - fUnderlinePosition;
        
			this.mTOS.write(x); this.mContents.write(' ');
			this.mTOS.write(yLPtoPP(d)); this.mContents.write(CCommand.m);
			this.mTOS.write(x+fWidth); this.mContents.write(' ');
			this.mTOS.write(yLPtoPP(d)); this.mContents.write(CCommand.l);
			this.mContents.write(CCommand.S);
		}
		if((nStyle & CPDFFont.STRIKEOUT) != 0)
		{
			// Same construction as the underline, using the font's strikeout position and
			// thickness.
			fStrikeoutPosition = this.mCurrentFont.getStrikeoutPosition();
			fStrikeoutThickness = this.mCurrentFont.getStrikeoutThickness();
			// 폭지정...
			this.mTOS.write(fStrikeoutThickness); this.mContents.write(' ');
			this.mContents.write(CCommand.w);
			float d = y - fStrikeoutPosition;
        
			this.mTOS.write(x); this.mContents.write(' ');
			this.mTOS.write(yLPtoPP(d)); this.mContents.write(CCommand.m);
			this.mTOS.write(x+fWidth); this.mContents.write(' ');
			this.mTOS.write(yLPtoPP(d)); this.mContents.write(CCommand.l);
			this.mContents.write(CCommand.S);    		
		}
		// Restores the state saved at the start, undoing the line widths and text state changed
		// above.
		this.mContents.write(CCommand.Q);

		return fWidth;
	}
	public float textOut(float x, float y, String sText) throws Exception
	{
		// An empty string returns 0 before any font access.
		if(sText.length() < 1)
			return 0;
                        
        int nSpaceGlyphIndex = this.mCurrentFont.getGlyphIndex('\u0020');
		int nNumGlyphs = sText.length();
		// Sized by the full string length, which bounds the filtered glyph count because control
		// characters are only dropped.
		if(this.mGlyphIndex == null || this.mGlyphIndex.length < nNumGlyphs){
			this.mGlyphIndex = new int[nNumGlyphs];
			this.mGlyphWidths = new short[nNumGlyphs];
			this.mUnicodes = new int[nNumGlyphs];
        }       
        int nNumNewGlyphs=0;
		for(int i = 0;i < sText.length();i++) 
		{
			int nUnicode = sText.charAt(i);
            // Line feed, carriage return and tab produce no glyph.
            if(nUnicode == 0x000A || nUnicode == 0x000D || nUnicode == 0x0009){
            	continue;
            }
			this.mUnicodes[nNumNewGlyphs] = nUnicode;
			this.mGlyphIndex[nNumNewGlyphs] = this.mCurrentFont.getGlyphIndex(nUnicode);
            // Glyph index 0 means the font has no glyph for the character, and the space glyph is
            // drawn instead.
            if( this.mGlyphIndex[nNumNewGlyphs] == 0)
            {
                // 글리프가 없는 글자는 공백으로 출력한다.
                this.mGlyphIndex[nNumNewGlyphs]= nSpaceGlyphIndex;
            }
            // Width at a 1000-unit height, cast to short and stored for addGlyphs after drawing.
            this.mGlyphWidths[nNumNewGlyphs] = (short)this.mCurrentFont.getGlyphWidth(this.mGlyphIndex[nNumNewGlyphs], 1000.0f);
            nNumNewGlyphs++;
		}
		// A string made only of control characters draws nothing and returns 0.
		if(nNumNewGlyphs < 1)
			return 0;
        // Draw Text
		float fWidth = this._textOut(x, y, nNumNewGlyphs);
        // Add Glyphs at Font!
        this.mCurrentFont.addGlyphs(this.mGlyphIndex, this.mUnicodes, this.mGlyphWidths, nNumNewGlyphs);

		return fWidth;
	}
	public void drawChars(float x, float y, char[] chars, float[] widths, int off, int len, boolean isOutline) throws Exception {
		// Draws chars[off .. off + len) and takes each character's advance from widths at the same
		// index, with no kerning.
		if(chars == null || chars.length < 1){
			return;
		}
		boolean isBold = false;
		boolean isItalic = false;
		int nStyle = this.mCurrentFont.getStyle();
		if((nStyle&CPDFFont.BOLD) != 0){
			isBold = true;
		}
		if((nStyle&CPDFFont.ITALIC) != 0){
			isItalic = true;
		}
		int nSpaceGlyphIndex = this.mCurrentFont.getGlyphIndex('\u0020');
		// Sized by chars.length, which covers len as long as off + len stays within the array.
		int nNumGlyphs = chars.length;
		if(this.mGlyphIndex == null || this.mGlyphIndex.length < nNumGlyphs){
			this.mGlyphIndex = new int[nNumGlyphs];
			this.mGlyphWidths = new short[nNumGlyphs];
			this.mUnicodes = new int[nNumGlyphs];
		}
		if(this.mGlyphRealWidths == null || this.mGlyphRealWidths.length < nNumGlyphs){
			this.mGlyphRealWidths = new float[nNumGlyphs];
		}
		int nNumNewGlyphs = 0;
		// i counts from 0 in the scratch arrays while n walks the source arrays from off.
		for(int i = 0, n = off; i < len; i++) {
			this.mUnicodes[i] = chars[n];
			this.mGlyphIndex[i] = this.mCurrentFont.getGlyphIndex(chars[n]);
	        if( this.mGlyphIndex[i] == 0) {
	            this.mGlyphIndex[i]= nSpaceGlyphIndex;
	        }
	        this.mGlyphWidths[i] = (short)this.mCurrentFont.getGlyphWidth(this.mGlyphIndex[i], 1000.0f);
			this.mGlyphRealWidths[i] = widths[n];
			nNumNewGlyphs++;
			n++;
		}
		// Draw Text
		this._drawChars(x, y, nNumNewGlyphs, isBold, isItalic, isOutline);
		// Add Glyphs at Font!
		this.mCurrentFont.addGlyphs(this.mGlyphIndex, this.mUnicodes, this.mGlyphWidths, nNumNewGlyphs);
	}
	private void _drawChars(float x, float y, int nNumGlyphs, boolean isBold, boolean isItalic, boolean isOutline) throws IOException {
        // The unflipped y is kept for the recursive second pass, which flips y itself.
        float oy = y;

        float fHeight = this.mCurrentFont.getHeight();
        int nStyle = this.mCurrentFont.getStyle();

        float fStrikeoutPosition = this.mCurrentFont.getStrikeoutPosition();
        float fStrikeoutThickness = this.mCurrentFont.getStrikeoutThickness();
        float fUnderlinePosition = this.mCurrentFont.getUnderlinePosition();
        float fUnderlineThickness = this.mCurrentFont.getUnderlineThickness();

		if(this.mIsBeginPath){
			this.mContents.write("n\n".getBytes());
			this.mIsBeginPath = false;
		}

        //  Pre-Writing                
		this.mContents.write(CCommand.q);
		this.mContents.write(CCommand.BT);
		this.mContents.write('/');
		this.mContents.write(this.mCurrentFont.getFontID().getBytes());
		this.mContents.write(' ');
		this.mContents.write(CByteFormat.format(fHeight));
		this.mContents.write(CCommand.Tf);
		// Bold uses render mode 2 with a stroke width of 7 percent of the font height.
		if(isBold){
			this.mContents.write(Float.toString(fHeight*0.07f).getBytes());
			this.mContents.write(CCommand.w);
			this.mContents.write('2');
			this.mContents.write(CCommand.Tr);
		}
	    // 굵게가 아닌 경우 외곽선 옵션을 처리한다.
		else if(isOutline){
			// Outline alone uses the same render mode with a thinner 2 percent stroke.
			this.mContents.write(Float.toString(fHeight*0.02f).getBytes());
			this.mContents.write(CCommand.w);
			this.mContents.write('2');
			this.mContents.write(CCommand.Tr);
		}
	    //수평크기
		if(this.mHorizontalScaling != 100){
			// This check compares the float exactly, unlike the int cast in _textOut.
			this.mTOS.write(this.mHorizontalScaling);
			this.mContents.write(CCommand.Tz);
		}
		y = this.yLPtoPP(y);
		// Writing Position
		if(isItalic){
			// The font's own italic angle is used, with 15 as a fallback when it reports 0.
			int nItalicAngle = this.mCurrentFont.getItalicAngle();
			if(nItalicAngle == 0){
				nItalicAngle = 15;
			}
			CTransform ItalicXForm = new CTransform();
			ItalicXForm.skew(0, nItalicAngle);
			ItalicXForm.mM11 = 1;
			ItalicXForm.mM22 = 1;
			this.mTOS.write(ItalicXForm.mM11); this.mContents.write(' ');//a
			this.mTOS.write(ItalicXForm.mM12); this.mContents.write(' ');//b
			this.mTOS.write(ItalicXForm.mM21); this.mContents.write(' ');//c
			this.mTOS.write(ItalicXForm.mM22); this.mContents.write(' ');//d
			this.mTOS.write(x); this.mContents.write(' ');
			this.mTOS.write(y); this.mContents.write(CCommand.Tm);
		}
		else{
			this.mTOS.write(x); this.mContents.write(' ');
			this.mTOS.write(y); this.mContents.write(CCommand.Td);
		}
		//Set Chars
		this.mContents.write('<');
		// The first glyph is shown at the start point, and each later glyph is placed relative to
		// it.
		this.mContents.write(CByteFormat.formatHex((short) this.mGlyphIndex[0]));
		this.mContents.write('>');
		this.mContents.write(CCommand.Tj);

		// 각 글자를 앞 글자의 실제 폭만큼 이동하여 출력한다.
		for (int i = 1; i < nNumGlyphs; i++) {
			// Td moves relative to the start of the previous placement, so writing the previous
			// glyph's real width advances exactly one character; widths 5 and 6 put the third
			// glyph 11 units from x.
			this.mTOS.write(this.mGlyphRealWidths[i-1]);
			this.mContents.write(CBuiltInBytes._0_Td);
			this.mContents.write('<');
			this.mContents.write(CByteFormat.formatHex((short) this.mGlyphIndex[i]));
			this.mContents.write('>');
			this.mContents.write(CCommand.Tj);
		}

		//Write END
		this.mContents.write(CCommand.ET);

		// Draw Outline if Bold and Outline
		if(isBold && isOutline){
			// With bold and outline together, white is set as the stroke colour and render mode 0
			// is set, then the glyphs are drawn again plain over the bold pass.
			this.mContents.write("1 1 1 RG\n".getBytes());
			this.mContents.write("0 Tr\n".getBytes());

			// The recursive call passes bold and outline as false, so it cannot recurse again.
			_drawChars(x, oy, nNumGlyphs, false, isItalic, false);
		}
    
		// underline,strikeout 처리
		if(	((nStyle & CPDFFont.UNDERLINE) != 0) || ((nStyle & CPDFFont.STRIKEOUT) != 0)  )
		{
            // The line length is the sum of the real widths, without horizontal scaling.
            float fTotalWidth=0;
        	//폭계산
            for (int i=0; i<nNumGlyphs; i++) {
                fTotalWidth+=this.mGlyphRealWidths[i];
            }
            if((nStyle & CPDFFont.UNDERLINE) != 0) 
            {
    			fUnderlinePosition = mCurrentFont.getUnderlinePosition();
    			fUnderlineThickness = mCurrentFont.getUnderlineThickness();
    			// 폭지정...
    			mTOS.write(fUnderlineThickness); mContents.write(' ');
    			mContents.write(CCommand.w);
    			// y is already in PDF space here, so the position is added rather than subtracted
    			// as in _textOut.
    			float d = y + fUnderlinePosition;
				mTOS.write(x); mContents.write(' ');
				mTOS.write(d); mContents.write(CCommand.m);
				mTOS.write(x+fTotalWidth); mContents.write(' ');
				mTOS.write(d); mContents.write(CCommand.l);
				mContents.write(CCommand.S);    		
			}
			if((nStyle & CPDFFont.STRIKEOUT) != 0) 
            {
				fStrikeoutPosition = mCurrentFont.getStrikeoutPosition();
                fStrikeoutThickness = mCurrentFont.getStrikeoutThickness();
                // 폭지정...
                mTOS.write(fStrikeoutThickness); mContents.write(' ');
				mContents.write(CCommand.w);
				float d = y + fStrikeoutPosition;
				mTOS.write(x); mContents.write(' ');
				mTOS.write(d); mContents.write(CCommand.m);
				mTOS.write(x+fTotalWidth); mContents.write(' ');
				mTOS.write(d); mContents.write(CCommand.l);
				mContents.write(CCommand.S);    
			}
		}
		// Ends the q opened before BT.
		mContents.write(CCommand.Q);
	}


	//*********************************
	//	그래픽객체, 폰트 설정 method
	//*********************************
	public CPDFFont setFont(CTrueTypeFont ft, float fHeight, int nStyle) {
		//PDF Font 생성
		this.mCurrentFont = this.mPage.addFont(ft);
		//폰트 크기
		this.mCurrentFont.setHeight(fHeight);
		//폰트 style
		this.mCurrentFont.setStyle(nStyle);
		// addFont on the page supplies the CPDFFont; the returned object receives the height and
		// style that every later text call reads.
		return this.mCurrentFont;
	}
	public CPDFFont setFontHeight(float fHeight) {
		// Changes the height on the current font; it needs a prior setFont.
		this.mCurrentFont.setHeight(fHeight);
		return this.mCurrentFont;
	}
	public CPDFFont getFont() {
		return this.mCurrentFont;
	}
	public void setHorizontalScaling(float fScaling) {
		// A percentage, read both when writing Tz and when computing widths.
		this.mHorizontalScaling = fScaling;
	}
	public float[] getTextExtent(String str) {
		// Returns {width, height}: the width adds each glyph advance and the kerning between
		// neighbouring characters, and the height is winAscent minus winDescent.
		char c2;
		int nGlyph;
		float width = 0;
		float w, hs;
		float result[] = new float[2];
		// 첫번째 character처리
		char c1 = 0;
		if(str.length() > 0)
		{
			c1 = str.charAt(0);
			// 탭, 줄바꿈 character이면 무시한다.
			if((c1 != '\n') && (c1 != '\r') && (c1 != '\t')){
				// The first character is handled outside the loop because it has no left neighbour
				// for kerning.
				nGlyph = this.mCurrentFont.getGlyphIndex(c1);
				w = this.mCurrentFont.getGlyphWidth(nGlyph);
				width += w;
			}
		}
		// 두번째 character부터 처리
		for(int i = 1;i < str.length();i++) 
		{
			c2 = str.charAt(i);
			// 탭, 줄바꿈 character이면 무시한다.
			if((c2 == '\n') || (c2 == '\r') || (c2 == '\t')){
				continue;
			}
			nGlyph = this.mCurrentFont.getGlyphIndex(c2);
			w = this.mCurrentFont.getGlyphWidth(nGlyph);
			// Kerning here is looked up by the two characters themselves, while _init_H_0Degree
			// looks it up by glyph indices.
			hs = this.mCurrentFont.getKerning(c1, c2);
			width += (w+hs);
			c1 = c2;
		}
		//수평배율만큼 조정한다.
		if(this.mHorizontalScaling != 100){
			width = width*this.mHorizontalScaling/100.0f;
		}
		// 결과
		result[0] = width;
		result[1] = this.mCurrentFont.getWinAscent()-this.mCurrentFont.getWinDescent();
		return result;
	}
	public float getTextExtent(int nUnicode) {
		float w;
		// Width of one glyph at the current font height, scaled like the other extents.
		int nGlyph = this.mCurrentFont.getGlyphIndex(nUnicode);
		w = this.mCurrentFont.getGlyphWidth(nGlyph);
		//수평배율만큼 조정한다.
		if(this.mHorizontalScaling != 100){
			w = w*( this.mHorizontalScaling/100.0f );
		}
		return w;
	}
	public float getTextExtent(int nUnicode, float h){
		float w;
		int nGlyph = this.mCurrentFont.getGlyphIndex(nUnicode);
		// Same as the one-argument form but at height h; textOut uses 1000 to obtain width-table
		// units.
		w = this.mCurrentFont.getGlyphWidth(nGlyph, h);
		//수평배율만큼 조정한다.
		if(this.mHorizontalScaling != 100){
			w = w*(this.mHorizontalScaling/100.0f);
		}
		return w;
	}
	public void setLineCap(int nCapStyle) throws Exception 
	{
		// Out-of-range styles are dropped without writing anything.
		if((nCapStyle < LINE_CAP_BUTT) || (nCapStyle > LINE_CAP_PROJECTING_SQUARE)){
			return;
		}
		this.mTOS.write(nCapStyle); this.mContents.write(CCommand.J);
	}
	public void setLineDash(float fUnitsOn, float fUnitsOff, float fPhase) throws Exception 
	{
		//패턴배열..
		this.mContents.write('[');
		// Writes a two-element dash array, e.g. on 3, off 2, phase 0 gives [3 2] 0 d.
		this.mTOS.write(fUnitsOn); this.mContents.write(' ');
		this.mTOS.write(fUnitsOff); this.mContents.write(']');
		this.mContents.write(' ');
		//phase
		this.mTOS.write(fPhase); this.mContents.write(CCommand.d);
	}
	public void setLineDash(float[] pfPattern, float fPhase) throws Exception 
	{
		//패턴배열..
		this.mContents.write('[');
		// A null pattern writes an empty array, which PDF treats as a solid line.
		if(pfPattern != null) 
		{
			for(int i = 0;i < pfPattern.length;i++) 
			{
				this.mTOS.write(pfPattern[i]);
				this.mContents.write(' ');
			}
		}
		this.mContents.write(']'); this.mContents.write(' ');
		//phase
		this.mTOS.write(fPhase); this.mContents.write(CCommand.d);
	}
	public void setLineJoin(int nLineJoin) throws Exception 
	{
		// Out-of-range joins are dropped without writing anything.
		if((nLineJoin < LINE_JOIN_MITER) || (nLineJoin > LINE_JOIN_BEVEL)){
			return;
		}
		this.mTOS.write(nLineJoin); this.mContents.write(CCommand.j);
	}
	public void setLineWidth(float w) throws Exception 
	{
		this.mTOS.write(w); this.mContents.write(CCommand.w);
	}
	public void setMiterLimit(float fRatio) throws Exception 
	{
		// Ratios of 1 or below are not written.
		if(fRatio > 1) 
		{
			this.mTOS.write(fRatio); this.mContents.write(CCommand.M);
		}
	}
	public void setStrokeColor(int R, int G, int B) throws Exception {
		// Integer channels 0 to 255 are divided by 255, so 128 becomes about 0.502.
		setStrokeColor(R / 255f, G / 255f, B / 255f);
	}
	public void setStrokeColor(float R, float G, float B) throws Exception {
		// Writes three components followed by RG, the stroke colour operator.
		this.mTOS.write(R, 6); this.mContents.write(' ');
		this.mTOS.write(G, 6); this.mContents.write(' ');
		this.mTOS.write(B, 6); this.mContents.write(CCommand.RG);
	}
	public void setNonStrokeColor(int R, int G, int B) throws Exception {
		setNonStrokeColor(R / 255f, G / 255f, B / 255f);
	}
	public void setNonStrokeColor(float R, float G, float B) throws Exception {
		this.mTOS.write(R, 6); this.mContents.write(' ');
		this.mTOS.write(G, 6); this.mContents.write(' ');
		this.mTOS.write(B, 6); this.mContents.write(CCommand.rg);
	}
	public void saveState() throws IOException {
		// Each saveState needs a matching restoreState; text and image methods pair their own q
		// and Q internally.
		this.mContents.write(CCommand.q);
	}
	public void restoreState() throws IOException {
		this.mContents.write(CCommand.Q);
	}
	public float cm2pt(float centimeters) {
		float fInches;
		// 2.54 cm is one inch, which is 72 points.
		fInches = centimeters/2.54f;
		return fInches*72;//pt
	}
	public float mm2pt(float millimeters) {
		float fInches;
		// 25.4 mm is one inch, so 10 mm gives about 28.35 points.
		fInches = (millimeters/25.4f);
		return fInches*72;//pt
	}
	public void drawImage(float x, float y, float cx, float cy, CImage srcImage) throws Exception 
	{
		//PDF Image생성
		CPDFImage pdfImage = this.mPage.addImage(srcImage);
		//Mask Image설정
		CImage maskImage = srcImage.getMaskImage();
		// A mask image is registered as its own page image and attached to the main one.
		if(maskImage != null) 
		{
			CPDFImage oPDFMaskImage = this.mPage.addImage(maskImage);
			pdfImage.setMaskImage(oPDFMaskImage);
		}
		// 열려 있는 경로를 종료한다.
		if(this.mIsBeginPath){
			// An image cannot be drawn inside an open path, so any pending path is ended with n.
			this.mContents.write("n\n".getBytes());
			this.mIsBeginPath = false;
		}
		//Pdf 그리기
        this.mTOS.write(CCommand.q);
        // The matrix cx 0 0 cy x y' stretches the unit image square to cx by cy; y' is the flipped
        // bottom edge y + cy, so on an 842-high page, y = 100 and cy = 100 give 642.
        this.mTOS.write(cx); this.mContents.write(" 0 0 ".getBytes());
        this.mTOS.write(cy); this.mContents.write(' ');
        this.mTOS.write(x); this.mContents.write(' ');
        this.mTOS.write(yLPtoPP(y+cy)); this.mContents.write(CCommand.cm);
        this.mContents.write('/'); this.mContents.write(pdfImage.getName().getBytes());
		this.mContents.write(CCommand.Do);
		this.mContents.write(CCommand.Q);
	}
	public void setOpacity(byte rop2, float fStrokeAlpha, float fFillAlpha) throws Exception 
	{
		//PdfExtGState생성
		CPDFExtGState oExtGState = this.mPage.addExtGState(rop2, fStrokeAlpha, fFillAlpha);
		// The page creates the graphics-state resource from rop2 and the two alphas, and gs
		// selects it by name; it stays in effect until the state is restored.
		this.mContents.write('/'); this.mContents.write(oExtGState.getName().getBytes());
		this.mContents.write(CCommand.gs);
	}
	public void setNonStrokeColor(Color c) throws Exception {
		// Only red, green and blue are written; the Color's alpha is not used.
		setNonStrokeColor(c.getRed(), c.getGreen(), c.getBlue());
	}
	public void setStrokeColor(Color c) throws Exception {
		setStrokeColor(c.getRed(), c.getGreen(), c.getBlue());
	}
	public float textOut(float x1, float x2, float y, String sText, int nFormat) throws Exception {
		float fSize[];
		float dCenter;
		float x;
        // Draws sText on baseline y, aligned between x1 and x2, and returns the x where the text
        // ends.
        int nSpaceGlyphIndex = this.mCurrentFont.getGlyphIndex('\u0020');
		int nNumGlyphs = sText.length();
		
		if(this.mGlyphIndex == null || this.mGlyphIndex.length < nNumGlyphs) {
			this.mGlyphIndex = new int[nNumGlyphs];
			this.mGlyphWidths = new short[nNumGlyphs];
			this.mUnicodes = new int[nNumGlyphs];
		}
		
		int nNumNewGlyphs = 0;
        for(int i = 0;i < sText.length();i++) 
        {
			int nUnicode = sText.charAt(i);
            if( (nUnicode == 0x000A) || (nUnicode == 0x000D) ||( nUnicode == 0x0009) ){
            	continue;
			}
			this.mUnicodes[nNumNewGlyphs] = nUnicode;
			this.mGlyphIndex[nNumNewGlyphs] = this.mCurrentFont.getGlyphIndex(nUnicode);
            if( this.mGlyphIndex[nNumNewGlyphs] == 0) {
                this.mGlyphIndex[nNumNewGlyphs]= nSpaceGlyphIndex;
            }
            this.mGlyphWidths[nNumNewGlyphs] = (short) this.mCurrentFont.getGlyphWidth(this.mGlyphIndex[nNumNewGlyphs], 1000.0f);
            nNumNewGlyphs++;
        }
		
        // 텍스트 폭을 구한다.-------------------------------------
        fSize = this.getTextExtent(sText);
		// 출력 x시작점 구하기---------------------------------------
        //가운데 정렬
		if( (nFormat&DT_HCENTER) == DT_HCENTER ) {
			// With x1 = 0, x2 = 200 and a width of 50, centring starts at 75, right alignment at
			// 150, and left alignment at 0; DT_HCENTER is tested first, so it wins when both flags
			// are set.
			dCenter = (x2+x1)/2;
			x = dCenter - fSize[0]/2;
		}
        //오른쪽 정렬
		else if( (nFormat & DT_RIGHT) == DT_RIGHT) {
			x = x2 - fSize[0];
		}
        //왼쪽 정렬
		else {
			x = x1;
		}
		// 기준선(글자정렬선) 기준으로 텍스트 출력-------------------
		this._textOut(x, y, nNumNewGlyphs);
		//글자 사전 추가
		this.mCurrentFont.addGlyphs(this.mGlyphIndex, this.mUnicodes, this.mGlyphWidths, nNumNewGlyphs);
		// The end is computed from getTextExtent's width, not from the width _textOut returns.
		return (x+fSize[0]);
	}
	public float[] drawText(float x1, float y1, float x2, float y2, String sText, int nFormat) throws Exception {
		// 텍스트 출력의 시작과 끝위치를 구한다.
		float w, dCenter, fLineSpace, fExSize;
		StringBuffer sbLine = new StringBuffer();
		StringBuffer sbWord = new StringBuffer();
		String[] psLines;
		ArrayList<String> arLines = new ArrayList<String>();
		float x;
		float y;
		float fLastX=0, fLastY=0;
		boolean isFirstWord;
		float[] pfLastPos = new float[2];

		// Fits sText into the box from (x1, y1) to (x2, y2) and returns {widest line end, bottom
		// of the text block}.
		x = x1;

		// 한줄 출력
		if( (nFormat & DT_SINGLELINE) == DT_SINGLELINE) {
			// Single-line mode centres the text vertically and puts the baseline winAscent below
			// its top; with y1 = 0, y2 = 40 and height 12, the top is 14 and the returned bottom
			// is 26.
			dCenter = (y1+y2)/2;  // center
			fLastY = y1 = dCenter - this.mCurrentFont.getHeight()/2;
			y1 += this.mCurrentFont.getWinAscent();
			// 가로 정렬
			fLastX = this.textOut(x1, x2, y1, sText, nFormat);
			fLastY += this.mCurrentFont.getHeight();
			pfLastPos[0] = fLastX;
			pfLastPos[1] = fLastY ;
			return pfLastPos;
		}

		//여러줄 출력
		fLineSpace = this.mCurrentFont.getHeight() * (mLineSpacingRatio/100);
		// 전체 텍스트를 개행 문자를 기준으로 분리한다.
		psLines = sText.split("\n");
		// String.split drops trailing empty strings, so newlines at the end of the text add no
		// empty lines.
		for(int i = 0;i < psLines.length;i++) 
		{
			//글자폭을 더해 x축 이동하면서 출력폭을 초과하는지 체크한다.
			x = x1;
			// An empty source line is kept as a blank line so that it still takes up line spacing.
			if(psLines[i].length() < 1) {
				arLines.add("");
				continue;
			}
			sbWord.delete(0, sbWord.length());
			sbLine.delete(0, sbLine.length());
			isFirstWord =true;//라인의 첫단어 검사 변수
			float dwidth=0; //문자열 width 저장 변수
			for(int nIndex = 0;nIndex < psLines[i].length();) 
			{
				char ch1 = psLines[i].charAt(nIndex);
				// This is the width of the character alone, without kerning but with horizontal
				// scaling. When the line is still empty, a character is appended without any
				// width check, so each line gets at least one character.
				w = this.getTextExtent(ch1);
				x += w;//글자폭 추가
				// Characters build up in sbWord, and a space moves the finished word into sbLine;
				// x tracks the pen position, including the character just measured.
				if(sbWord.length() < 1 && sbLine.length() < 1) {
					sbWord.append(ch1);
					nIndex++;
					dwidth += w;
				}
				// 글자폭보다 초과하였는가 ...
				else if(x > x2) 
				{
					//글자폭보다 초과한경우 단어 단위로 줄바꿈 ...
					// 현재글자가 공백인경우는 임시로 만든 sbWord를 sbLine에 추가하고 줄바꿈...
					if(ch1 == ' ') 
					{
						// Overflowing on a space ends the line with the pending word; the space
						// itself is consumed and dropped.
						sbLine.append(sbWord.toString());
						arLines.add(sbLine.toString());
						sbWord.delete(0, sbWord.length());
						sbLine.delete(0, sbLine.length());
						isFirstWord =true;
						nIndex++;
						dwidth=0; //문자열의 width 초기화
						x = x1;
					}
					else 
					{
						//Line의 첫번째 단어인 경우는 단어의 중간에서 줄바꿈...
						if(isFirstWord) 
						{
							// A single word wider than the box is broken at the current character,
							// which is not consumed and so starts the next line through the
							// first-character rule.
							sbLine.append( sbWord.toString() );
							arLines.add(sbLine.toString());
							sbWord.delete(0, sbWord.length() );
							sbLine.delete(0, sbLine.length() );
							x = x1;
							dwidth=0;
						}
						//Line의 중간단어인 경우는 단어의 이전에서 줄바꿈 ...
						else 
						{
							// Otherwise the line ends before the pending word, which carries over,
							// and x restarts at x1 plus that word's width so the current character
							// is measured again in its place.
							arLines.add(sbLine.toString());
							sbLine.delete(0, sbLine.length());
							isFirstWord = true;
							x = x1+dwidth;
						}
					}
				}
				else 
				{
					// 초과하지 않았으면, 단어에 글자를 추가한다.
					sbWord.append(ch1);
					nIndex++;
					dwidth += w;
					// 공백에서 단어가 끝나므로 단어를 라인에 옮긴다.
					if(ch1 == ' ') {
						// dwidth tracks only the pending word, so it is reset whenever the word
						// moves into the line.
						sbLine.append(sbWord.toString());
						sbWord.delete(0, sbWord.length());
						dwidth = 0;
						isFirstWord = false;
					}
				}
			}
			// Whatever remains after the last character becomes the final line of this source
			// line.
			sbLine.append(sbWord.toString());
			arLines.add(sbLine.toString());
		}

		//문자열 끝의 공백제거
		for(int i = 0;i < arLines.size();i++)
		{ 
			String sl = arLines.get(i);
			// Removes trailing whitespace, including the space that ends a word, before the lines
			// are aligned.
			sl=sl.replaceAll("\\s+$", "");
			arLines.set(i, sl);  
		}

		// 출력 시작 y축 위치를 구한다.
		fExSize = this.mCurrentFont.getHeight() + (arLines.size()-1)*fLineSpace;
		// The block height is one font height plus one line spacing per extra line; 3 lines at
		// height 12 and ratio 150 give 12 + 2 * 18 = 48.
		y = y1;
		//하단 정렬
		if((nFormat & DT_BOTTOM) == DT_BOTTOM) {
			// Bottom and centre alignment are clamped so the block never starts above y1; text
			// taller than the box overflows downward instead.
			y = y2-fExSize;
			if(y < y1){
				y = y1;
			}
		}
		// 세로 가운데 정렬
		else if((nFormat & DT_VCENTER) == DT_VCENTER) {
			dCenter = (y1+y2)/2;  // center
			y = dCenter - fExSize/2;
			if(y < y1){
				y = y1;
			}
		}
		fLastY = y;
		// y is moved from the top of the block to the first baseline.
		y += this.mCurrentFont.getWinAscent();

		// 여러라인 출력.
		for(int i = 0;i < arLines.size();i++) 
		{
			// Each line gets horizontal alignment from textOut, and fLastX keeps the largest end
			// reached.
			float tx = this.textOut(x1, x2, y, arLines.get(i), nFormat);
			if(tx > fLastX){
				fLastX = tx;
			}
			y += fLineSpace;
		}
		// 최대폭과 출력 끝 위치를 돌려준다.
        pfLastPos[0]=fLastX;
        // The returned bottom is the block's top plus its computed height, not the last baseline.
        pfLastPos[1]=fLastY+fExSize;
		return pfLastPos;
	}
	public float getLineSpacingRatio() {
		// Read by drawText, where 100 spaces baselines one font height apart.
		return this.mLineSpacingRatio;
	}
	public void setLineSpacingRatio(float fLineSpacingRatio) {
		this.mLineSpacingRatio = fLineSpacingRatio;
	}
}
