package lib.turbok.data;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import lib.turbok.common.IIndexer;

/**
 * This class associated an indexer elements to a specific
 * ORDER BY clause.<br>
 *
 */
class IndexerElem{
	/** 
	 * A map of <orderName, indexer>.
	 */
	private Map<String,IIndexer> _indexMap = null;

	/** 
	 * Empty IIndexer if an invalid order is given 
	 * It is used as a pointer (placeholder) for empty.
	 */
	private static IIndexer _emptyIndex = new RowMemoryIndexer(1, false);

	public IndexerElem(){
		/**
		 * A concurrent map, as the indexers may be accessed from
		 * several threads.
		 */
		_indexMap = new ConcurrentSkipListMap<String, IIndexer>();
	}
	public void addIndexer(String order, IIndexer indexer){
		// A null indexer is stored as the placeholder because the concurrent map rejects null
		// values; contains() still reports the order as present.
		if(indexer == null)
			indexer = _emptyIndex;
		IIndexer oldIndexer = _indexMap.put(order, indexer);
		// A replaced indexer is closed, except the shared empty placeholder, which must stay
		// usable for other entries.
		if(oldIndexer != null && oldIndexer != _emptyIndex){
			oldIndexer.close();
			oldIndexer = null;
		}
	}

	public void removeIndexer(String order){
				_indexMap.remove(order);
	}
	/** Returning null if nothing found */
	public IIndexer getIndexer(String order){
		IIndexer indexer = _indexMap.get(order);
		// The placeholder is hidden from callers, who see null just as for an unknown order.
		return (indexer == _emptyIndex) ? null : indexer;
	}

	public boolean contains(String orderName){
		return _indexMap.containsKey(orderName);
	}
	public void clearAll(){
				for (Map.Entry<String, IIndexer> elem : _indexMap.entrySet()) {
					IIndexer indexer = elem.getValue();
					// The shared placeholder is skipped so closing one element never closes it for
					// the others.
					if(indexer != null 	&& indexer != _emptyIndex) {
						indexer.close();
					}
				}
				_indexMap.clear();
	}
	
}
