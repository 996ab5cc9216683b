package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' SnapshotMetadataChange: the stand-in keeps no metadata, so a change carries none. */
public class SnapshotMetadataChange
{
	public static class Builder
	{
		public Builder fromMetadata(Snapshot metadata) { return this; }

		public SnapshotMetadataChange build() { return new SnapshotMetadataChange(); }
	}
}
