package com.cyratia.stracks;

/** The factors of a unit against the metric one (language dialog: metric or imperial). */
final class UnitFactor {
	double factor = 1.0;
	double secondaryFactor = 1.0;

	final void setFactor(double factor) {
		this.factor = factor;
	}

	final void setSecondaryFactor(double factor) {
		this.secondaryFactor = factor;
	}
}
