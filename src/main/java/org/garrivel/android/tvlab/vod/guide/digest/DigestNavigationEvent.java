/*
 * Value passed for a digest navigation signal: a kind (READY or ACTION) plus an optional listing
 * item and position, set only through the constructors and read through getters.
 */
package org.garrivel.android.tvlab.vod.guide.digest;

import org.garrivel.android.tvlab.vod.domain.model.VodGuideListingItem;

public class DigestNavigationEvent
{
	public enum Kind
	{
		READY,
		ACTION
	}

	private Kind	kind;
	private VodGuideListingItem	item;
	/**
	 * Boxed so that null can mean no position; only the three-argument constructor sets it.
	 */
	private Integer position;

	public DigestNavigationEvent(Kind k)
	{
		this.kind = k;
	}

	public DigestNavigationEvent(Kind k, VodGuideListingItem item)
	{
		this.kind = k;
		this.item = item;
		this.position = position;
	}

	public DigestNavigationEvent(Kind k, VodGuideListingItem item, Integer position)
	{
		this.kind = k;
		this.item = item;
		this.position = position;
	}

	public Kind getKind() { return kind; }

	public VodGuideListingItem getItem() { return item; }

	public Integer getPosition() { return position; }
}
