/*
 * Bean for a guide phrase tied to a skill, with its creator and creation time; every field is
 * boxed, so any of them may be null.
 */
package kd.ai.cbp.entity;

// 技能引导语
public class SkillGuide {
    private Long id;
    private String guide;
    private Long skillId;
    private Integer req;
    /**
     * createTime is a Long like the ids rather than a Date, so it holds whatever number the caller
     * stores.
     */
    private Long creatorId, createTime;

    public SkillGuide(Long id, String guide, Long skillId, Integer req, Long creatorId, Long createTime) {
        this.id = id; this.guide = guide; this.skillId = skillId;
        this.req = req; this.creatorId = creatorId; this.createTime = createTime;
    }

    public Long getId() { return id; }
    public void setId(Long v) { id = v; }
    public String getGuide() { return guide; }
    public void setGuide(String v) { guide = v; }
    public Long getSkillId() { return skillId; }
    public void setSkillId(Long v) { skillId = v; }
    public Integer getReq() { return req; }
    public void setReq(Integer v) { req = v; }
    public Long getCreatorId() { return creatorId; }
    public void setCreatorId(Long v) { creatorId = v; }
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long v) { createTime = v; }
}
