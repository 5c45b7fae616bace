package com.tellania.games;

import java.util.Enumeration;

///
// Class allows enumeration in specific order
///
public class GameInfoEnumeration implements Enumeration
{
    private int index = 0;
    private int[] sortedIndexes = new int[GameInfo.GAME_COUNT];

    /**
     * Sorts the game ids by name once per enumeration. This also builds the game list if needed,
     * so every game name must be non-null.
     */
    public GameInfoEnumeration()
    {
  	// initialize the sort array
  	int i;
  	for (i = 0; i < sortedIndexes.length; ++i)
  	    sortedIndexes[i] = i;

  	// sort all games by name.
  	for(i = sortedIndexes.length-1; i >= 0; --i)
  	    for(int j = 1; j <= i; ++j)
  		if (GameInfo.getInstance(sortedIndexes[j-1]).name.compareTo(GameInfo.getInstance(sortedIndexes[j]).name) > 0)
  		{
  		    int temp = sortedIndexes[j-1];
  		    sortedIndexes[j-1] = sortedIndexes[j];
  		    sortedIndexes[j] = temp;
  		}
    }

    // Returns true if this enumeration object contains more elements.
    public boolean hasMoreElements()
    {
  	return (index < GameInfo.GAME_COUNT);
    }

    // Returns the next element of this enumeration if this enumeration
    // object has at least one more element to provide.
    public Object nextElement()
    {
  	GameInfo ginfo = null;
  	if (index < GameInfo.GAME_COUNT)
  	{
  	    ginfo = GameInfo.getInstance(sortedIndexes[index]);
  	    index++;
  	}

  	// Past the end this returns null rather than throwing.
  	return ginfo;
    }
}
