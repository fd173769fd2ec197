/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.administration.structure;

import com.talrarex.standin.Orm;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.stereotype.Component;

@Component
public class OrganizationalUnitFinder {

	public List<OrganizationalUnit> findByCriteria(DetachedCriteria criteria) {
		return Orm.list(criteria);
	}

	public OrganizationalUnit findBySymbol(String symbol) {
		return Orm.byProperty(OrganizationalUnit.class, "symbol", symbol);
	}
}
