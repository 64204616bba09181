/*
 * Maps a point from one Android view's local coordinates to another's within the same view
 * hierarchy. It collects each view's chain of ancestors and finds their lowest common ancestor. It
 * then builds, for each view, a matrix into that ancestor's coordinates and maps the point through
 * the first matrix and then the inverse of the second. Null input, different root views or a
 * non-invertible matrix give false and leave toPoint unchanged.
 */
package com.syletia.vimoutil.util;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public class CoordConverter {
    private static final String LOG_TAG = "CoordConverter";

    public CoordConverter() {
    }

    public static boolean convertCoordinate(View fromView, View toView, CGPoint fromPoint, CGPoint toPoint) {
        if (fromView != null && toView != null && fromPoint != null && toPoint != null) {
            if (fromView == toView) {
                toPoint.x = fromPoint.x;
                toPoint.y = fromPoint.y;
                return true;
            } else {
                View fromRoot = fromView.getRootView();
                View toRoot = toView.getRootView();
                if (fromRoot != toRoot) {
                    return false;
                } else {
                    List<View> fromPath = getPathToRootView(fromView);
                    List<View> toPath = getPathToRootView(toView);
                    View ancestor = findLCA(fromPath, toPath);
                    Matrix fromTransform = computeTransform(fromPath, ancestor);
                    Matrix toTransform = computeTransform(toPath, ancestor);
                    Matrix inverse = new Matrix();
                    if (!toTransform.invert(inverse)) {
                        return false;
                    }
                    // postConcat applies the inverse after fromTransform, so the point goes from
                    // view-local to ancestor to target-local; the reverse order would map in the
                    // wrong direction.
                    fromTransform.postConcat(inverse);
                    float[] coords = new float[]{0.0F, 0.0F};
                    coords[0] = fromPoint.x;
                    coords[1] = fromPoint.y;
                    fromTransform.mapPoints(coords);
                    toPoint.x = coords[0];
                    toPoint.y = coords[1];
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Starts with the view itself and climbs while the parent is a ViewGroup; a parent that is not
     * a ViewGroup ends the path without being added.
     */
    private static List<View> getPathToRootView(View view) {
        List<View> path = new LinkedList<>();
        if (view == null) {
            return path;
        } else {
            while (true) {
                path.add(view);
                if (!(view.getParent() instanceof ViewGroup)) {
                    return path;
                }

                view = (View) view.getParent();
                if (view == null) {
                    return path;
                }
            }
        }
    }

    // lowest common ancestor: first view of the first path that also appears in the second
    private static View findLCA(List<View> firstPath, List<View> secondPath) {
        for (int i = 0; i < firstPath.size(); ++i) {
            View view = firstPath.get(i);

            for (int j = 0; j < secondPath.size(); ++j) {
                if (view == secondPath.get(j)) {
                    return view;
                }
            }
        }

        return null;
    }

    /**
     * Walks from the view up to, but not including, the ancestor. For each view it appends the
     * view's own transform matrix, its left/top offset inside the parent, and then the parent's
     * negated scroll. The order matters because each postConcat or postTranslate applies after all
     * earlier steps.
     */
    private static Matrix computeTransform(List<View> path, View ancestor) {
        Matrix matrix = new Matrix();

        for (int i = 0; i < path.size(); ++i) {
            View view = path.get(i);
            if (view == ancestor) {
                break;
            }

            matrix.postConcat(view.getMatrix());
            matrix.postTranslate((float) view.getLeft(), (float) view.getTop());
            if (view.getParent() instanceof View) {
                View parent = (View) view.getParent();
                matrix.postTranslate((float) -parent.getScrollX(), (float) -parent.getScrollY());
            }
        }

        return matrix;
    }
}
