/*
 * Growable int list backed by m_pnData, where only the first m_nCount slots hold added values; add
 * grows the array through _expand.
 */
package com.draledex.jezpdf.builder.util;

//-----------------------------------------------------------------
//  인트형 배열 클래스
public class CArrayListInt
{
	protected int[] m_pnData;
	protected int m_nCount;
	protected int m_nGrowSize;
	
	/** ... 
	 * 	Constructor
	 */
	public CArrayListInt()
	{
		this( 128, 64 );
	}
	public CArrayListInt( int size )
	{
		this( size, 64 );
	}
	public CArrayListInt( int size, int grow )
	{
		m_pnData = new int[size];
		m_nGrowSize = grow;
	}

	/** ...
	 * 	현재 요소 개수
	 */
	public int size()
	{
		return m_nCount;
	}
	
	/** ...
	 * 	버퍼 확장
	 */
	protected void _expand( int num )
	{
		int max = m_nCount + num;
		
		// 사이즈가 충분하다..
		if( max <= m_pnData.length )
			return;
		
		// Grows by one step when that is enough, otherwise by the need plus one step; e.g. a full
		// array of 128 given one more value becomes 192.
		if( max > m_pnData.length + m_nGrowSize )
			max += m_nGrowSize;
		else
			max = m_pnData.length + m_nGrowSize;
			
		int[] tmp = new int[max];
		System.arraycopy( m_pnData, 0, tmp, 0, m_nCount );
		m_pnData = tmp;
	}
	
	/** ... 
	 * 	Push
	 */
	public void add( int value )
	{
		_expand( 1 );
		m_pnData[m_nCount++] = value;
	}

	/** ...
	 * 	값 설정하기
	 */
	public void set( int index, int value )
	{
		// The index is checked only against the array length, not m_nCount, so set and get reach
		// slots past size() without error.
		m_pnData[index] = value;
	}

	/** ...
	 * 	값 가져오기
	 */
	public int get( int index )
	{
		return m_pnData[index];
	}
	
	/** ... 
	 * 	모든 값의 배열 가져오기
	 */
	public int[] get()
	{
		// Returns the backing array itself, whose length can exceed size().
		return m_pnData;
	}
}
