/*
 * Turns a DefineShape tag's edge records into Android paths and draws them on a Canvas, for one
 * placement of that shape. The paths are built lazily on the first draw and stay cached until
 * setTagData receives a different tag object. Each draw combines the caller's matrix, a 1/20 scale
 * and the placement matrix, then either fills and strokes every path or, for a clipping actor,
 * clips the canvas to the union of the fill paths. buildOps sorts edges by style index, flush
 * turns each group into DrawOps, and chain joins fill edges into closed outlines.
 */
package com.jalvomex.swfinterface;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.flagstone.transform.DefineTag;
import com.flagstone.transform.datatype.Color;
import com.flagstone.transform.datatype.ColorTransform;
import com.flagstone.transform.datatype.CoordTransform;
import com.flagstone.transform.fillstyle.FillStyle;
import com.flagstone.transform.fillstyle.SolidFill;
import com.flagstone.transform.linestyle.LineStyle;
import com.flagstone.transform.linestyle.LineStyle1;
import com.flagstone.transform.linestyle.LineStyle2;
import com.flagstone.transform.renderer.ColorOverride;
import com.flagstone.transform.shape.Curve;
import com.flagstone.transform.shape.Line;
import com.flagstone.transform.shape.ShapeRecord;
import com.flagstone.transform.shape.ShapeStyle;
import com.flagstone.transform.shape.ShapeStyle2;
import com.flagstone.transform.shape.ShapeTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One display-list item of an SWF movie: a shape definition placed with a coordinate transform, a
 * colour transform and an optional clipping depth. Draws DefineShape 1-4 (straight and curved
 * edges, solid fills, line styles); other definitions draw nothing.
 */
public class Actor {

	/**
	 * SWF coordinates are in twips, so draw pre-scales by 1/20 and the paths can stay in twips:
	 * 200 twips draw as 10 pixels under an identity caller matrix.
	 */
	private static final float TWIPS_PER_PIXEL = 20f;

	/**
	 * A null placement matrix adds no transform, and a null colour transform leaves colours
	 * unchanged.
	 */
	private CoordTransform mCoordTransform;
	private ColorTransform mColorTransform;
	private DefineTag mTagData;
	/**
	 * Null makes this a drawing actor, and any value makes it a clipping actor.
	 */
	private Integer mClippingDepth;

	// Paths of the current definition in twips, built once per definition.
	private List<DrawOp> mOps;
	/**
	 * Reused by every draw, which first overwrites it with set(matrix), so nothing carries over
	 * from the previous call.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Shared by all ops: each op sets its colour and style, and the stroke settings are changed
	 * only for line ops, where fills ignore them.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Actor(CoordTransform t, ColorTransform ct, DefineTag src, Integer clipDepth) {
		init(t, ct, src, clipDepth);
	}

	public void init(CoordTransform t, ColorTransform ct, DefineTag src, Integer clipDepth) {
		mCoordTransform = t;
		mColorTransform = ct;
		mClippingDepth = clipDepth;
		setTagData(src);
	}

	public void setTagData(DefineTag src) {
		// The comparison is by reference, so an equal but distinct tag object still discards the
		// cached paths.
		if (src != mTagData)
			mOps = null;
		mTagData = src;
	}

	public void setCoordTransform(CoordTransform t) {
		mCoordTransform = t;
	}

	public void setColorTransform(ColorTransform ct) {
		mColorTransform = ct;
	}

	public boolean hasClippingDepth() {
		return mClippingDepth != null;
	}

	public Integer getClippingDepth() {
		return mClippingDepth;
	}

	/**
	 * matrix maps SWF pixels to the canvas. A clipping actor clips the canvas to its filled area
	 * instead of drawing; the caller saves and restores the canvas around it.
	 */
	public void draw(Canvas c, Matrix matrix, ColorOverride override) {
		if (!(mTagData instanceof ShapeTag))
			return;
		// mOps holds the paths for mTagData only, because setTagData clears it whenever the tag
		// changes.
		if (mOps == null)
			mOps = buildOps((ShapeTag) mTagData);

		mMatrix.set(matrix);
		// Pre-operations apply to points first, so a twip point goes through the placement, then
		// the 1/20 scale, then the caller's matrix. Placement translation therefore stays in
		// twips.
		mMatrix.preScale(1f / TWIPS_PER_PIXEL, 1f / TWIPS_PER_PIXEL);
		if (mCoordTransform != null) {
			float[][] m = mCoordTransform.getMatrix();
			Matrix placement = new Matrix();
			// The rows of the placement matrix are laid out in the row-major order that Android's
			// Matrix expects, with an affine last row.
			placement.setValues(new float[] {m[0][0], m[0][1], m[0][2], m[1][0], m[1][1], m[1][2], 0, 0, 1});
			mMatrix.preConcat(placement);
		}

		// The clip path itself is transformed, not the canvas, so the canvas matrix is left
		// untouched and the clip stays in effect after return, as the caller's save and restore
		// expect.
		if (hasClippingDepth()) {
			Path clip = new Path();
			for (DrawOp op : mOps) {
				if (op.fill != null)
					clip.addPath(op.path);
			}
			clip.transform(mMatrix);
			c.clipPath(clip);
			return;
		}

		// save and restore keep the concatenated matrix from leaking into the actors drawn later.
		c.save();
		c.concat(mMatrix);
		for (DrawOp op : mOps) {
			// A null colour means a fill or line that is not solid (such as a gradient), and such
			// an op is skipped.
			Color color = op.fill != null ? fillColor(op.fill) : lineColor(op.line);
			if (color == null)
				continue;
			mPaint.setColor(toArgb(color, override));
			if (op.fill != null) {
				mPaint.setStyle(Paint.Style.FILL);
			}
			else {
				mPaint.setStyle(Paint.Style.STROKE);
				// The width is in twips and is scaled by the canvas matrix like the path: 20 twips
				// strokes 1 pixel at identity.
				mPaint.setStrokeWidth(lineWidth(op.line));
				mPaint.setStrokeCap(Paint.Cap.ROUND);
				mPaint.setStrokeJoin(Paint.Join.ROUND);
			}
			c.drawPath(op.path, mPaint);
		}
		c.restore();
	}

	/** The colour as drawn: the override first, then the placement's colour transform. */
	private int toArgb(Color color, ColorOverride override) {
		if (override != null)
			color = override.replacedColor(color);
		float r = color.getRed(), g = color.getGreen(), b = color.getBlue(), a = color.getAlpha();
		if (mColorTransform != null) {
			r = r * mColorTransform.getMultiplyRed() + mColorTransform.getAddRed();
			g = g * mColorTransform.getMultiplyGreen() + mColorTransform.getAddGreen();
			b = b * mColorTransform.getMultiplyBlue() + mColorTransform.getAddBlue();
			a = a * mColorTransform.getMultiplyAlpha() + mColorTransform.getAddAlpha();
		}
		// Clamping keeps each channel within 8 bits, so the shifts never overlap when the channels
		// are packed as ARGB.
		return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	private static int clamp(float v) {
		// The value is rounded first and then limited: 255.6 becomes 256 and then 255, and -3.2
		// becomes -3 and then 0.
		return Math.max(0, Math.min(255, Math.round(v)));
	}

	private static Color fillColor(FillStyle fill) {
		return fill instanceof SolidFill ? ((SolidFill) fill).getColor() : null;
	}

	private static Color lineColor(LineStyle line) {
		if (line instanceof LineStyle1)
			return ((LineStyle1) line).getColor();
		if (line instanceof LineStyle2) {
			LineStyle2 l2 = (LineStyle2) line;
			// A LineStyle2 that has a fill style takes its colour from that fill, so a line with a
			// non-solid fill gets null and is not drawn.
			return l2.getFillStyle() != null ? fillColor(l2.getFillStyle()) : l2.getColor();
		}
		return null;
	}

	private static int lineWidth(LineStyle line) {
		if (line instanceof LineStyle1)
			return ((LineStyle1) line).getWidth();
		// draw calls this only after lineColor returned a colour, which happens only for
		// LineStyle1 or LineStyle2, so the cast holds.
		return ((LineStyle2) line).getWidth();
	}

	/**
	 * Exactly one of fill or line is set. The path is in twips.
	 */
	private static class DrawOp {
		Path path;
		FillStyle fill;
		LineStyle line;
	}

	private static class Edge {
		/**
		 * Absolute twip coordinates. The control point is read only when curve is true.
		 */
		final int x0, y0, cx, cy, x1, y1;
		final boolean curve;

		Edge(int x0, int y0, int cx, int cy, int x1, int y1, boolean curve) {
			this.x0 = x0; this.y0 = y0; this.cx = cx; this.cy = cy; this.x1 = x1; this.y1 = y1;
			this.curve = curve;
		}

		Edge reversed() {
			// A quadratic traced backwards keeps the same control point, so only the end points
			// swap.
			return new Edge(x1, y1, cx, cy, x0, y0, curve);
		}

		/**
		 * Only the segment to the end point is appended; the pen must already be at x0,y0, either
		 * after a moveTo or at the end of the previous edge.
		 */
		void appendTo(Path p) {
			if (curve)
				p.quadTo(cx, cy, x1, y1);
			else
				p.lineTo(x1, y1);
		}
	}

	/**
	 * Walks the shape records. Each fill style gathers the edges that have it on their right
	 * (fill 1) as they are and on their left (fill 0) reversed, so that its edges chain into
	 * closed outlines. New styles in a style change start a new group drawn above the previous.
	 */
	private static List<DrawOp> buildOps(ShapeTag shape) {
		List<DrawOp> ops = new ArrayList<>();
		List<FillStyle> fills = shape.getFillStyles();
		List<? extends LineStyle> lines = shape.getLineStyles();
		// TreeMaps emit ops in ascending style index: fills first, then lines, with later ops
		// drawn on top.
		Map<Integer, List<Edge>> fillEdges = new TreeMap<>();
		Map<Integer, List<Edge>> lineEdges = new TreeMap<>();
		// Style indices are 1-based, and 0 means none, so edges are recorded only for positive
		// indices.
		int x = 0, y = 0, fill0 = 0, fill1 = 0, line = 0;

		for (ShapeRecord rec : shape.getShape().getObjects()) {
			Integer moveX = null, moveY = null, f0 = null, f1 = null, l = null;
			List<FillStyle> newFills = null;
			List<? extends LineStyle> newLines = null;
			if (rec instanceof ShapeStyle) {
				ShapeStyle s = (ShapeStyle) rec;
				moveX = s.getMoveX(); moveY = s.getMoveY();
				f0 = s.getFillStyle(); f1 = s.getAltFillStyle(); l = s.getLineStyle();
				newFills = s.getFillStyles(); newLines = s.getLineStyles();
			}
			else if (rec instanceof ShapeStyle2) {
				ShapeStyle2 s = (ShapeStyle2) rec;
				moveX = s.getMoveX(); moveY = s.getMoveY();
				f0 = s.getFillStyle(); f1 = s.getAltFillStyle(); l = s.getLineStyle();
				newFills = s.getFillStyles(); newLines = s.getLineStyles();
			}
			else if (rec instanceof Line || rec instanceof Curve) {
				Edge e;
				if (rec instanceof Line) {
					Line ln = (Line) rec;
					// The deltas are relative to the pen. From pen (100,50), a line (20,-10) ends
					// at (120,40).
					e = new Edge(x, y, 0, 0, x + ln.getX(), y + ln.getY(), false);
				}
				else {
					Curve cv = (Curve) rec;
					int cx = x + cv.getControlX(), cy = y + cv.getControlY();
					// The control point is relative to the pen and the anchor is relative to the
					// control point. From (0,0), control (10,20) and anchor (30,0) give control
					// (10,20) and end (40,20).
					e = new Edge(x, y, cx, cy, cx + cv.getAnchorX(), cy + cv.getAnchorY(), true);
				}
				if (fill0 > 0)
					edges(fillEdges, fill0).add(e.reversed());
				if (fill1 > 0)
					edges(fillEdges, fill1).add(e);
				if (line > 0)
					edges(lineEdges, line).add(e);
				// The pen advances even when no style is active.
				x = e.x1;
				y = e.y1;
				continue;
			}

			// The current edges must be flushed against the old style arrays before their indices
			// change meaning. This record's own indices are applied after the reset.
			if (newFills != null && !newFills.isEmpty() || newLines != null && !newLines.isEmpty()) {
				flush(ops, fills, lines, fillEdges, lineEdges);
				fills = newFills;
				lines = newLines;
				fill0 = fill1 = line = 0;
			}
			// A move is absolute from the shape origin, and moveY is read together with moveX.
			if (moveX != null) {
				x = moveX;
				y = moveY;
			}
			// A null index leaves that style unchanged.
			if (f0 != null) fill0 = f0;
			if (f1 != null) fill1 = f1;
			if (l != null) line = l;
		}
		// This flushes the last style group, which is not followed by a style change.
		flush(ops, fills, lines, fillEdges, lineEdges);
		return ops;
	}

	private static List<Edge> edges(Map<Integer, List<Edge>> map, int index) {
		List<Edge> list = map.get(index);
		if (list == null) {
			list = new ArrayList<>();
			map.put(index, list);
		}
		return list;
	}

	private static void flush(List<DrawOp> ops, List<FillStyle> fills, List<? extends LineStyle> lines,
							  Map<Integer, List<Edge>> fillEdges, Map<Integer, List<Edge>> lineEdges) {
		for (Map.Entry<Integer, List<Edge>> entry : fillEdges.entrySet()) {
			// Keys are 1-based, so key 3 with two fills is skipped and key 1 maps to fills.get(0).
			if (fills == null || entry.getKey() > fills.size())
				continue;
			DrawOp op = new DrawOp();
			op.fill = fills.get(entry.getKey() - 1);
			op.path = chain(entry.getValue());
			ops.add(op);
		}
		for (Map.Entry<Integer, List<Edge>> entry : lineEdges.entrySet()) {
			if (lines == null || entry.getKey() > lines.size())
				continue;
			DrawOp op = new DrawOp();
			op.line = lines.get(entry.getKey() - 1);
			op.path = new Path();
			Edge last = null;
			for (Edge e : entry.getValue()) {
				// Line edges stay open: a moveTo is emitted only when an edge does not start where
				// the previous one ended.
				if (last == null || last.x1 != e.x0 || last.y1 != e.y0)
					op.path.moveTo(e.x0, e.y0);
				e.appendTo(op.path);
				last = e;
			}
			ops.add(op);
		}
		// The maps are shared across style groups, so each group must start empty.
		fillEdges.clear();
		lineEdges.clear();
	}

	/** Joins edges end to start into closed outlines, filled even-odd. */
	private static Path chain(List<Edge> edges) {
		// Start points are hashed so that the edge continuing from an end point is found without
		// scanning.
		Map<Long, LinkedList<Edge>> byStart = new HashMap<>();
		for (Edge e : edges)
			startingAt(byStart, e.x0, e.y0).add(e);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		for (Edge first : edges) {
			// remove fails for edges that an earlier outline already consumed; Edge has no equals,
			// so it matches by identity.
			if (!startingAt(byStart, first.x0, first.y0).remove(first))
				continue;
			path.moveTo(first.x0, first.y0);
			first.appendTo(path);
			Edge cur = first;
			// Edges are followed until the walk returns to the first start. If no edge continues,
			// the loop stops and close() joins the ends with a straight line.
			while (cur.x1 != first.x0 || cur.y1 != first.y0) {
				LinkedList<Edge> next = startingAt(byStart, cur.x1, cur.y1);
				if (next.isEmpty())
					break;
				// When several edges start at one point, the earliest recorded one is taken.
				cur = next.removeFirst();
				cur.appendTo(path);
			}
			path.close();
		}
		return path;
	}

	private static LinkedList<Edge> startingAt(Map<Long, LinkedList<Edge>> map, int x, int y) {
		// The mask stops a negative y from sign-extending over x. For x=1 and y=-1 the key is
		// 0x1_ffffffff, whereas unmasked -1 would flip every bit of x.
		long key = ((long) x << 32) ^ (y & 0xffffffffL);
		LinkedList<Edge> list = map.get(key);
		if (list == null) {
			list = new LinkedList<>();
			map.put(key, list);
		}
		return list;
	}
}
