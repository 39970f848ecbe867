/*
 * Reads a binary sprite asset in one pass into int tables: frame rectangles, variable-length
 * sequences, and tiles listing sequence indices. It also keeps the bitmap they are drawn from. On
 * an open or read failure the error is only printed, and the object keeps null or partly filled
 * arrays and a null bitmap.
 */
package com.engine.sprite.anim;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import game.ProjectA16.battle._Project;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteData
{
	public int[][]	frames;

	/**
	 * Row layout: [0] row length, [1] cl, [2] rl, [3] hl, [4..7] four header ints, then cl
	 * four-int part entries, rl four-int boxes and hl int pairs.
	 */
	public int[][]	sequences;

	/**
	 * Row layout: [0] cl + 4, [1] cl, [2] rl, [3] hl, then cl ints from index 4, which
	 * SpritePlayer reads as sequence indices.
	 */
	public int[][]	tiles;

	public int		frameCount;

	public int		sequenceCount;
	
	public int		tileCount;

	public Bitmap	bitmap;

	public SpriteData(String filename, Bitmap bitmap)
	{
		DataInputStream stream = null;
		InputStream input = null;
		try
		{
			AssetManager am = _Project.appContext.getAssets();
			// If this throws, input stays null and the whole parse is skipped.
			input = am.open(filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (input != null)
			try
			{
				int i, j;
				int seqlen;
				int offset;

				stream = new DataInputStream(input);
				// skip header
				stream.readInt();
				stream.readByte();
				stream.readByte();
				this.frameCount = stream.readInt();
				frames = new int[this.frameCount][4];
				for (i = 0; i < frames.length; i++)
				{
					frames[i][0] = stream.readInt();
					frames[i][1] = stream.readInt();
					frames[i][2] = stream.readInt();
					frames[i][3] = stream.readInt();
				}
				sequenceCount = stream.readInt();
				sequences = new int[sequenceCount][];
				for (i = 0; i < sequences.length; i++)
				{
					int cl = stream.readInt();
					int rl = stream.readInt();
					int hl = stream.readInt();
					// Example: cl = 2, rl = 1, hl = 3 gives 8 + 8 + 4 + 6 = 26 ints.
					seqlen = 8 + cl * 4 + rl * 4 + hl * 2;
					sequences[i] = new int[seqlen];
					sequences[i][0] = seqlen;
					sequences[i][1] = cl;
					sequences[i][2] = rl;
					sequences[i][3] = hl;
					sequences[i][4] = stream.readInt();
					sequences[i][5] = stream.readInt();
					sequences[i][6] = stream.readInt();
					sequences[i][7] = stream.readInt();
					offset = 8;
					for (j = 0; j < cl; j++)
					{
						sequences[i][offset] = stream.readInt();
						sequences[i][offset + 1] = stream.readInt();
						sequences[i][offset + 2] = stream.readInt();
						sequences[i][offset + 3] = stream.readInt();
						offset += 4;
					}
					for (j = 0; j < rl; j++)
					{
						sequences[i][offset] = stream.readInt();
						sequences[i][offset + 1] = stream.readInt();
						sequences[i][offset + 2] = stream.readInt();
						sequences[i][offset + 3] = stream.readInt();
						offset += 4;
					}
					for (j = 0; j < hl; j++)
					{
						sequences[i][offset] = stream.readInt();
						sequences[i][offset + 1] = stream.readInt();
						offset += 2;
					}
				}
				tileCount = stream.readInt();
				tiles = new int[tileCount][];
				for (i = 0; i < tiles.length; i++)
				{
					int cl = stream.readInt();
					// The tile record stores this middle value as a single signed byte, unlike the
					// int in a sequence record.
					int rl = stream.readByte();
					int hl = stream.readInt();
					tiles[i] = new int[4 + cl];
					tiles[i][0] = cl + 4;
					tiles[i][1] = cl;
					tiles[i][2] = rl;
					tiles[i][3] = hl;
					for (j = 4; j < 4 + cl; j++)
					{
						tiles[i][j] = stream.readInt();
					}
				}

				// Set only after every table has been read.
				this.bitmap = bitmap;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
	}
}
