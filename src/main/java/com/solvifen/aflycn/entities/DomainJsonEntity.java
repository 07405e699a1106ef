/*
 * Lombok data holder wrapping a list of domain entries, each with id, domain, remark and enabled
 * flag.
 */
package com.solvifen.aflycn.entities;

import java.util.List;

import lombok.Data;

@Data
public class DomainJsonEntity {

	private List<DomainInfos> domainInfos;

	@Data
	public class DomainInfos{
		private int id;
		private String domain;
		private String remark;
		private boolean enabled;
	}

}
