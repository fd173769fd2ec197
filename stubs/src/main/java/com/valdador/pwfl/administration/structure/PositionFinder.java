/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.structure;

import com.talrarex.standin.Orm;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.stereotype.Component;

@Component
public class PositionFinder {

	public List<Position> findByCriteria(DetachedCriteria criteria) {
		return Orm.list(criteria);
	}

	public Position findBySymbol(String symbol) {
		return Orm.byProperty(Position.class, "symbol", symbol);
	}

	/** The user of a position is always loaded with it */
	public Position findBySymbol(String symbol, String initialize) {
		return findBySymbol(symbol);
	}
}
