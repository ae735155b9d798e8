/*
 * Copies a list received from the channel, wrapping each Map element in MapArg so nested maps can
 * be read the same way; a null list becomes empty.
 */
package com.dralabex.supermap.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ListArg<T> implements Iterable<T> {

    private List<T> list;

   public ListArg(List<?> l) {
       if (l != null) {
           list = new ArrayList<>(l.size());
           for (Object o : l) {
               if (o instanceof Map) {
                   o = (T) new MapArg(o);
               }
               list.add((T)o);
           }
       } else {
           list = new ArrayList<>(0);
       }
   }

    /**
     * Unchecked cast to the caller's type; on an empty list ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    public <O> O first()  {
       return (O) list.get(0);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {

            // Each iterator keeps its own index, and calling next past the end throws
            // IndexOutOfBoundsException from list.get.
            int index = 0;

            @Override
            public boolean hasNext() {
                return index < list.size();
            }

            @Override
            public T next() {
                T t = list.get(index);
                ++index;
                return t;
            }
        };
    }
}
