/*
 * Holds one class record as mutable fields behind plain getters and setters. Identity rests on the
 * numeric id alone, so two instances with different names or codes but the same id are equal and
 * hash alike.
 */
package cn.com.belterix.clover.album.model;

public class ClassModel {
	private String name;
	private long id;
	private String level;
	private String classCode;
	private boolean approve;
	/**
	 * The member count is kept as a String, so any arithmetic on it needs parsing and a null
	 * check, since it stays null until set.
	 */
	private String memberCount;
	private String director;
	private String xjClassId;
	
    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public boolean isApprove() {
		return approve;
	}

	public void setApprove(boolean approve) {
		this.approve = approve;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	
	public String getXjClassId() {
        return xjClassId;
    }

    public void setXjClassId(String xjClassId) {
        this.xjClassId = xjClassId;
    }

    /**
     * Equal when it is the same reference, or when the other object has exactly this runtime class
     * and the same id. Every other field is ignored, and a subclass instance never equals a
     * ClassModel because getClass is compared exactly.
     */
    @Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			ClassModel other = (ClassModel) obj;
			if (this.getId() != other.getId())
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = prime;
		// The int sum is widened to long with the id and then cast back, so id 5 gives 36. Ids
		// beyond int range are truncated, but the hash still depends only on id and so stays
		// consistent with equals.
		result = (int) (result + this.getId());
		return result;
	}

}
