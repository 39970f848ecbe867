/*
 * Plays one animation from a SpriteData. setAnimation picks a tile row, and frameIndex walks its
 * entries, each naming the sequence to show. Each unpaused draw renders every part of the current
 * sequence at the position plus its offsets. Every tickInterval draws it then steps frameIndex,
 * raising finished on the step that wraps. collidesWith compares the first box of each side's
 * current sequence.
 */
package com.engine.sprite.anim;

import android.graphics.Canvas;

import com.evnelia.util.DrawUtil;
import com.evnelia.util.GameUtil;

public final class SpritePlayer
{
	/**
	 * 0 draws each part with its own mapped transform; other values are combined through
	 * DrawUtil.transforms and also move the part offsets.
	 */
	private byte		transform;

	private boolean		reverse;

	private boolean		finished;

	private boolean		visible;

	private int			tickInterval	= 1;

	/**
	 * Counts unpaused draws since the last frame step; tickInterval 1 steps on every draw, 2 on
	 * every second one.
	 */
	private int			tickCounter;

	private boolean		paused;

	private SpriteData	data;

	private int[][]		buffers;

	private int			posX;

	private int			posY;

	private int			frameIndex;

	private int			animationIndex;

	private int			sequenceIndex;

	/**
	 * Skips the four-int header of the tile row; no bounds check on index.
	 */
	private int getTile(int index)
	{
		return data.tiles[animationIndex][index + 4];
	}

	private int getTileCount()
	{
		return data.tiles[animationIndex][1];
	}

	/**
	 * The first rl box follows the cl part entries, e.g. cl = 2 puts it at indices 16 to 19; only
	 * x and y are shifted by the position.
	 */
	private int[] getTransformedBox()
	{
		int[] aux = new int[4];
		aux[0] = data.sequences[sequenceIndex][8 + (data.sequences[sequenceIndex][1] * 4) + 0];
		aux[1] = data.sequences[sequenceIndex][8 + (data.sequences[sequenceIndex][1] * 4) + 1];
		aux[2] = data.sequences[sequenceIndex][8 + (data.sequences[sequenceIndex][1] * 4) + 2];
		aux[3] = data.sequences[sequenceIndex][8 + (data.sequences[sequenceIndex][1] * 4) + 3];
		aux = GameUtil.transformRect(aux, this.transform);
		aux[0] = this.posX + aux[0];
		aux[1] = this.posY + aux[1];

		return aux;
	}

	public SpritePlayer(SpriteData data)
	{
		this.data = data;
		this.visible = true;
		this.buffers = new int[this.data.tileCount][4];
	}

	/**
	 * An out-of-range index is ignored and keeps the current animation.
	 */
	public final void setAnimation(int tile)
	{
		if (tile < 0 || tile >= this.data.tileCount)
			return;
		this.animationIndex = tile;

		if (this.reverse) this.frameIndex = this.getTileCount() - 1;
		else this.frameIndex = 0;
		this.setSequence(this.getTile(this.frameIndex));
		this.finished = false;
	}

	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}

	public final void setInvert(byte invert)
	{
		this.transform = invert;
	}

	public final void draw(Canvas g)
	{
		draw(g, this.posX, this.posY);
	}

	public final void draw(Canvas g, int xref, int yref)
	{
		if (!this.visible) return;
		int seq = this.sequenceIndex;

		byte transformation = this.transform;
		int nxref, nyref, seqEntry;
		byte ml;

		seqEntry = 8;
		for (int i = 0; i < this.data.sequences[seq][1]; i++)
		{
			seqEntry = 8 + i * 4;

			int f = this.data.sequences[seq][seqEntry + 0];
			int dx = this.data.sequences[seq][seqEntry + 1];
			int dy = this.data.sequences[seq][seqEntry + 2];
			int dt = this.data.sequences[seq][seqEntry + 3];
			// A dt outside 1 to 7 keeps 0.
			int transform = 0;
			// map the stored transform code to the drawing transform
			switch (dt)
			{
			case 1:
				transform = 6;
				break;
			case 2:
				transform = 4;
				break;
			case 3:
				transform = 2;
				break;
			case 4:
				transform = 7;
				break;
			case 5:
				transform = 1;
				break;
			case 6:
				transform = 3;
				break;
			case 7:
				transform = 5;
				break;
			}

			int fx = this.data.frames[f][0];
			int fy = this.data.frames[f][1];
			int fw = this.data.frames[f][2];
			int fh = this.data.frames[f][3];
			int fw2 = fw;
			int fh2 = fh;
			if (transformation == 0)
			{
				ml = (byte) transform;
			}
			else
			{
				// Codes 1, 3, 5 and 7 swap width and height, so the offset is transformed with the
				// turned size; fw and fh still go unswapped as the source rectangle.
				switch (transform)
				{
				case 1:
				case 3:
				case 5:
				case 7:
					fw2 = fh;
					fh2 = fw;
					break;
				default:
					fw2 = fw;
					fh2 = fh;
					break;
				}
				ml = DrawUtil.transforms[transform][transformation];
				int[] aux = new int[4];
				aux[0] = dx;
				aux[1] = dy;
				aux[2] = fw2;
				aux[3] = fh2;
				aux = GameUtil.transformRect(aux, transformation);
				dx = aux[0];
				dy = aux[1];
			}

			nxref = dx + xref;
			nyref = dy + yref;
			DrawUtil.drawTransformed(g, this.data.bitmap, nxref, nyref, fx, fy, fw, fh, ml);
		}

		// Stepping happens after drawing; an invisible sprite returned earlier and does not step.
		if (!this.paused)
		{
			this.tickCounter++;
			if (this.tickCounter >= this.tickInterval)
			{
				this.tickCounter = 0;
			}
			else
			{
				return;
			}
			if (this.reverse)
			{
				// Mirror of the forward case: finished is raised on the step that wraps to the
				// last index.
				if (this.frameIndex == 0) this.frameIndex = this.getTileCount() - 1;
				else this.frameIndex--;
				this.setSequence(this.getTile(this.frameIndex));
				if (!this.finished)
				{
					if (this.frameIndex != this.getTileCount() - 1) return;
					this.finished = true;
				}
				else
					this.finished = false;
				return;
			}
			else
			{
				// Example with 3 tiles: steps 1, 2, then 0 raise finished, and the next step to 1
				// clears it. Zero tiles makes the modulo throw ArithmeticException.
				this.frameIndex = (this.frameIndex + 1) % this.getTileCount();
				this.setSequence(this.getTile(this.frameIndex));
				if (!this.finished)
				{
					if (this.frameIndex != 0) return;
					this.finished = true;
				}
				else
					this.finished = false;
				return;
			}
		}
	}

	public final void draw(Canvas g, int xref, int yref, int centerX, int centerY, float angle)
	{
		g.save();
		g.rotate(angle, xref, yref);
		draw(g, centerX, centerY);
		g.restore();
	}

	public final void draw(Canvas g, int xref, int yref, int centerX, int centerY, int width, int height, float angle)
	{
		g.save();
		g.rotate(angle, xref, yref);
		// Clip spans width centred on centerX and height upward from centerY, e.g. centre (100,
		// 200), 40 by 60 gives (80, 140) to (120, 200).
		g.clipRect(centerX - width / 2, centerY - height, centerX - width / 2 + width, centerY - height + height);
		draw(g, centerX, centerY);
		g.restore();
	}

	public final void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public final boolean isVisible()
	{
		return this.visible;
	}

	public final boolean collidesWith(SpritePlayer sprite)
	{
		int[] rect;
		int x1, y1, x2, y2;

		// A side with no boxes (rl 0) never collides.
		if (sprite.data.sequences[sprite.sequenceIndex][2] <= 0) return false;
		rect = sprite.getTransformedBox();
		x1 = rect[0];
		y1 = rect[1];
		x2 = rect[2];
		y2 = rect[3];

		int sequence = getTile(this.frameIndex);
		if (this.data.sequences[sequence][2] > 0)
		{
			rect = getTransformedBox();
			return GameUtil.rectsIntersect(x1, y1, x2, y2, rect[0], rect[1], rect[2], rect[3]);
		}

		return false;
	}

	public final int getX()
	{
		return this.posX;
	}

	public final void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public final int getY()
	{
		return this.posY;
	}

	public final int getAnimation()
	{
		return this.animationIndex;
	}

	public final int getSequence()
	{
		return this.sequenceIndex;
	}

	public final int getWidth()
	{
		// Width is header [7] minus [6], or 0 when the sequence has no parts; getHeight uses [5]
		// minus [4].
		return (this.data.sequences[this.sequenceIndex][1] == 0 ? 0 : this.data.sequences[this.sequenceIndex][7])
				- (this.data.sequences[this.sequenceIndex][1] == 0 ? 0 : this.data.sequences[this.sequenceIndex][6]);
	}

	public final int getHeight()
	{
		return (this.data.sequences[this.sequenceIndex][1] == 0 ? 0 : this.data.sequences[this.sequenceIndex][5])
				- (this.data.sequences[this.sequenceIndex][1] == 0 ? 0 : this.data.sequences[this.sequenceIndex][4]);
	}

	public final void reset()
	{
		// finished and tickCounter are left unchanged.
		if (this.getTileCount() > 0)
		{
			this.frameIndex = 0;
			this.setSequence(this.getTile(this.frameIndex));
		}
		else
			throw new ArrayIndexOutOfBoundsException();
	}

	public final int getFrame()
	{
		return this.frameIndex;
	}

	public final boolean isFinished()
	{
		return this.finished;
	}

	public final void setSlowdown()
	{
		tickInterval = 2;
	}

	public final void setSequence(int seq)
	{
		if (seq >= 0 && seq < this.data.sequenceCount) this.sequenceIndex = seq;
	}

	public final void translate(double x, double y)
	{
		// The sum is truncated each call, so a step of 0.5 from an even position never moves it.
		this.posX = (int) (this.posX + x);
		this.posY = (int) (this.posY + y);
	}
}
