package com.solsatra.android.GloftSMIF.screen800x480;

/**
 * <p>The Matrix4 class represents a 4x4 matrix of floating point numbers.
 * It provides methods for matrix multiplication, identity assignment, and transposition.
 */
 
 public final class Matrix4
{
	public Matrix4()
	{
		m = new float[4][4];
	}
	
	/**
	 * The given array is used as is, so outside changes to it show through.
	 */
	public Matrix4(float[][] m)
	{
		this.m = m;
	}
	
	/**
	 * Returns a new matrix this × c, row of this by column of c. Neither operand is changed.
	 */
	public final Matrix4 multiply(Matrix4 c)
	{
		Matrix4 r=new Matrix4();
		for (int i=0;i<4;i++)
		{
			for (int j=0;j<4;j++)
			{
				float g=0;
				for (int k=0;k<4;k++)
				{
					g+=m[i][k]*c.m[k][j];
				}
				r.m[i][j]=g;
			}
		}
		return r;
	}
	
	/**
	 * Only the diagonal is set to 1. The matrix is an identity only if it was all zeros before, as
	 * after new Matrix4().
	 */
	public final void setIdentity()
	{
		for (int i=0;i<m.length;i++)
			m[i][i]=1;
	}
	
	/**
	 * Replaces m with a new array, so an array shared through the constructor no longer follows
	 * this matrix.
	 */
	public final void transpose()
	{
		float[][] r=new float[4][4];
		for (int i=0;i<4;i++)
		{
			for (int j=0;j<4;j++)
			{
				r[j][i]=m[i][j];
			}
		}
		m=r;
	}
	
	public float[][] m;
}
