/*
 * Manages workflow categories, which form a tree through parentId and carry a status flag and a
 * sort value. Reads return either a paged list from the service or a full list that is filtered,
 * ordered by sort and passed to TreeUtils.build. Writes validate the FlowCategory DTO, stamp times
 * and convert it to the WorkflowCategory entity. Deletion is refused while the category is enabled
 * or still has children, so a branch has to be disabled and removed from the leaves upward.
 */
package com.fenlarix.workflow.controller;

import cn.hutool.core.map.MapUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.fenlarix.workflow.dto.FlowCategory;
import com.fenlarix.workflow.entity.WorkflowCategory;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.query.CategoryQuery;
import com.fenlarix.workflow.service.WorkflowCategoryService;
import com.fenlarix.workflow.utils.ConvertUtils;
import com.fenlarix.workflow.utils.PageData;
import com.fenlarix.workflow.utils.Result;
import com.fenlarix.workflow.utils.TreeUtils;
import com.fenlarix.workflow.utils.ValidatorUtils;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程分类表
 *
 */
@RestController
@RequestMapping("/category")
@Tag(name="分类管理")
@Slf4j
public class WorkflowCategoryController {
    @Autowired
    private WorkflowCategoryService workflowCategoryService;

    @Operation(summary = "分类分页列表")
    @PostMapping("/listPage")
    public Result<PageData<FlowCategory>> listPage(@RequestBody CategoryQuery query){
        // Paging and filtering for this body query are done inside
        // WorkflowCategoryService.listPage.
        PageData<FlowCategory> results = workflowCategoryService.listPage(query);
        return Result.okData(results);
    }
    @GetMapping("/list")
    @Operation(summary = "分类列表")
    public Result<List<FlowCategory>> list(@RequestParam Map<String, Object> params){
        log.info("分类列表查询");
        // An absent status gives null, which drops the status filter below.
        Integer status = MapUtil.getInt(params, "status");
        String categoryName = MapUtil.getStr(params, "categoryName");
        List<WorkflowCategory> list = workflowCategoryService.list(new LambdaQueryWrapper<WorkflowCategory>()
                .eq(status != null, WorkflowCategory::getStatus, status)
                .like(StringUtils.hasLength(categoryName), WorkflowCategory::getCategoryName, categoryName)
                .orderByAsc(WorkflowCategory::getSort)
        );
        // Rows are converted to FlowCategory first because TreeUtils.build receives FlowCategory
        // objects. They reach it in the sort order of the query.
        return Result.okData(TreeUtils.build(ConvertUtils.sourceToTarget(list, FlowCategory.class)));
    }

    @GetMapping("{id}")
    @Operation(summary = "分类详情")
    public Result get(@PathVariable Long id){
        // An unknown id gives an ok result with null data.
        return Result.okData(workflowCategoryService.getById(id));
    }

    @GetMapping("/getInfoByCode")
    @Operation(summary = "根据分类编码获取分类详情")
    public Result getInfoByCode(@RequestParam("categoryCode") String categoryCode){
        FlowCategory result = workflowCategoryService.getInfoByCode(categoryCode);
        return Result.okData(result);
    }

    @DeleteMapping("{id}")
    @Operation(summary = "删除分类")
    public Result delete(@PathVariable Long id){
        // Counts rows where parentId equals id, OR where status is 1 and id equals id; or with a
        // lambda puts that pair in parentheses. Example: category 7, disabled with no children,
        // counts 0 and is removed. The same category while enabled counts 1 and is refused.
        boolean isExist = workflowCategoryService.count(new LambdaQueryWrapper<WorkflowCategory>()
                .eq(WorkflowCategory::getParentId, id)
                .or(w -> w
                        .eq(WorkflowCategory::getStatus, 1)
                        .eq(WorkflowCategory::getId, id))
        ) > 0;
        if(isExist) {
            throw new BizException("删除失败！请先禁用分类或删除子分类。");
        }
        // Only this row is removed. The check above has already ensured that no row still names it
        // as parent.
        workflowCategoryService.removeById(id);
        return Result.ok();
    }

    @PutMapping
    @Operation(summary = "修改分类")
    public Result update(@RequestBody FlowCategory dto){
        //校验数据
        ValidatorUtils.validateEntity(dto);
        // Only updateTime is stamped here; createTime is whatever the request body carried.
        dto.setUpdateTime(new Date());
        workflowCategoryService.updateById(ConvertUtils.sourceToTarget(dto, WorkflowCategory.class));
        return Result.ok();
    }

    @PostMapping
    @Operation(summary = "保存分类")
    public Result save(@RequestBody FlowCategory dto){
        //效验数据
        ValidatorUtils.validateEntity(dto);
        // Category codes must be unique across all rows, because disabled categories are counted
        // too.
        boolean isExist = workflowCategoryService.count(new LambdaQueryWrapper<WorkflowCategory>()
                .eq(WorkflowCategory::getCategoryCode, dto.getCategoryCode())
        ) > 0;
        if(isExist) {
            throw new BizException("添加失败！分类编码已存在。");
        }
        // Times are set on both the DTO and the converted entity. The entity's values are the ones
        // saved.
        dto.setCreateTime(new Date());
        dto.setUpdateTime(new Date());
        WorkflowCategory entity = ConvertUtils.sourceToTarget(dto, WorkflowCategory.class);
        entity.setUpdateTime(new Date());
        entity.setCreateTime(new Date());
        workflowCategoryService.save(entity);
        return Result.ok();
    }

    @PostMapping("{id}/enable")
    @Operation(summary = "启用分类")
    public Result enable(@PathVariable Long id) {
        // Sets status 1 for that id. A missing id changes nothing and still returns ok. An enabled
        // category cannot be deleted.
        workflowCategoryService.update(new LambdaUpdateWrapper<WorkflowCategory>()
                .eq(WorkflowCategory::getId, id)
                .set(WorkflowCategory::getStatus, 1)
        );
        return Result.ok();
    }

    @PostMapping("{id}/disable")
    @Operation(summary = "停用分类")
    public Result disable(@PathVariable Long id) {
        // Setting status 0 is what lets a category without children pass the delete check.
        workflowCategoryService.update(new LambdaUpdateWrapper<WorkflowCategory>()
                .eq(WorkflowCategory::getId, id)
                .set(WorkflowCategory::getStatus, 0)
        );
        return Result.ok();
    }
}
