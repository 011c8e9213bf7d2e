/*
 * Reads a track through TrackReader callbacks, buffers its points in the points array and writes a
 * simplified copy through the writer. Each time the buffer fills, and once more at the end, the
 * simplifier picks which buffered points to keep.
 */
package com.cyratia.stracks;

import android.location.Location;

import fit.TrackPoint;
import fit.TrackReader;
import fit.TrackWriter;
import app.geo.LineSimplifier;

import java.io.File;

final class TrackSimplifier extends TrackReader {

		final sTracksTrack host;
		final String name;
		final TrackWriter writer;
		final LineSimplifier simplifier;
		final int[] indices;
		final TrackPoint[] points;
		/**
		 * Count of buffered points, set back to 0 after each full-buffer flush.
		 */
		int pointIndex = 0;
		int totPoints = 0;
		int keptPoints = 0;

		TrackSimplifier(sTracksActivity host, File inFile, TrackWriter writer, String outName, LineSimplifier simplifier, int[] indices, TrackPoint[] points) {
			super(inFile);
			this.host = host;
			this.writer = writer;
			name = outName;
			this.simplifier = simplifier;
			this.indices = indices;
			this.points = points;
		}

		@Override
		public final void onTrackStart(String trackName) {
			writer.writeHeader(name, null, null);
		}

		@Override
		public final void onEnd() {
			// Flushes the last partial buffer; with 250 points and a 100-slot buffer, two full
			// flushes leave 50 points for this step.
			int result = simplifier.simplify(indices, pointIndex);
			for (int pIdx = 0; pIdx < result; pIdx++) {
				int idx = indices[pIdx];
				writer.writeRecord(points[idx]);
			}
			totPoints += pointIndex;
			keptPoints += result;
			writer.close();
			host.showMessage("simplify: " + totPoints + " ---> " + keptPoints);
		}

		@Override
		public final boolean acceptPoint(Location point, double dist, double distCalc, double alt, int speed, int hr, int cad, int power) {
			points[pointIndex++] = new TrackPoint(point, dist, alt, speed, hr, cad, power);
			if (pointIndex == points.length) {
				// simplify returns how many leading entries of indices are valid, and each of
				// those entries is a position in points.
				int result = simplifier.simplify(indices, pointIndex);
				for (int pIdx = 0; pIdx < result; pIdx++) {
					int idx = indices[pIdx];
					writer.writeRecord(points[idx]);
				}
				totPoints += pointIndex;
				keptPoints += result;
				pointIndex = 0;
			}
			return true;
		}
	}
