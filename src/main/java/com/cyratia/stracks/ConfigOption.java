/*
 * A NamedItem title paired with its list position and its owning config.
 */
package com.cyratia.stracks;

final class ConfigOption extends NamedItem
{
    final sTracksConfig config;
    public final int index;

	public ConfigOption(sTracksInit dialog, String title, int position)
	{
		super(title);
		config = dialog;
		index = position;
	}
}
