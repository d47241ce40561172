/*
 * Declares two methods, each taking a View to use as the empty view.
 */
package com.bririvio.imovie.view;

import android.view.View;

  public interface EmptyViewMethodAccessor {
	
      void setEmptyView(View emptyView);
      
      void setEmptyViewInternal(View emptyView);
  }
