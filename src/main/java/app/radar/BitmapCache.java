/*
 * Holds paired key and bitmap slots with head, tail, count and eviction counters. clear recycles
 * every bitmap it holds and resets every slot and counter to zero.
 */
package app.radar;

import android.graphics.Bitmap;

final class BitmapCache
{
	final MapView owner;

	long[] keys;
	Bitmap[] bitmaps;
	int head, tail, count, evictions;

	final void clear()
	{
		for (int i = 0; i < this.bitmaps.length; i++)
		{
			if (this.bitmaps[i] != null)
				this.bitmaps[i].recycle();
			
			this.keys[i] = 0L;
			this.bitmaps[i] = null;
		}
			
		this.head = this.tail = this.count = this.evictions = 0;
	}

	BitmapCache(final MapView owner, final int cacheSize)
	{
		this.owner = owner;
		this.keys = null;
		this.bitmaps = null;
		
		this.head = this.tail = 0;
		this.count = 0;
		this.evictions = 0;
		
		// Both arrays get twice the requested size, so a cacheSize of 16 gives 32 slots.
		this.keys = new long[cacheSize * 2];
		this.bitmaps = new Bitmap[cacheSize * 2];
		
		this.head = this.tail = 0;
		this.count = 0;
		this.evictions = 0;
	}
}
