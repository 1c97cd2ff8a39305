/*
 * Serves listing, lookup, create, update, delete and status switching for WorkflowButton records,
 * where status 1 means enabled and 0 disabled. Listing and the enable and disable switches build
 * MyBatis-Plus wrappers here. The remaining endpoints delegate to WorkflowButtonService and wrap
 * the reply in Result.
 */
package com.fenlarix.workflow.controller;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.fenlarix.workflow.dto.WorkflowButtonDTO;
import com.fenlarix.workflow.entity.WorkflowButton;
import com.fenlarix.workflow.exception.BizException;
import com.fenlarix.workflow.query.WorkflowButtonQuery;
import com.fenlarix.workflow.service.WorkflowButtonService;
import com.fenlarix.workflow.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.enums.ParameterIn;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 按钮管理
 *
 */
@RestController
@RequestMapping("/buttons")
@Tag(name = "按钮管理")
public class WorkflowButtonController {

    @Autowired
    private WorkflowButtonService buttonInfoService;

    @GetMapping
    @Operation(summary = "查询按钮")
    @Parameters(value = {
            @Parameter(name = "status", description = "按钮状态,1启用0禁用 不传入表示查询所有", required = true,in = ParameterIn.QUERY)
    })
    public Result<List<WorkflowButton>> findAll(@RequestParam(required = false) Integer status) {
        // Sorted by id ascending. A null status drops the filter so every button is returned;
        // otherwise only rows with exactly that status are returned.
        List<WorkflowButton> list = buttonInfoService.lambdaQuery()
                .orderByAsc(WorkflowButton::getId)
                .eq(status != null, WorkflowButton::getStatus, status)
                .list();
        return Result.okData(list);
    }

    @PostMapping("/{id}/enable")
    @Operation(summary = "启用按钮")
    public Result enable(@PathVariable("id") Long id) {
        // Runs a single UPDATE that sets status to 1 where id matches. An id with no row updates
        // nothing, and the endpoint still returns ok.
        buttonInfoService.update(new LambdaUpdateWrapper<WorkflowButton>()
                .eq(WorkflowButton::getId, id)
                .set(WorkflowButton::getStatus, 1)
        );
        return Result.ok();
    }

    @PostMapping("/{id}/disable")
    @Operation(summary = "禁用按钮")
    public Result disable(@PathVariable("id") Long id) {
        // Mirror of enable, writing status 0 instead.
        buttonInfoService.update(new LambdaUpdateWrapper<WorkflowButton>()
                .eq(WorkflowButton::getId, id)
                .set(WorkflowButton::getStatus, 0)
        );
        return Result.ok();
    }

    @Operation(description = "查询列表")
    @PostMapping("/getList")
    public Result<List<WorkflowButton>> getList(@RequestBody WorkflowButtonQuery query){
        // Filtering by the body query happens inside WorkflowButtonService.getList, not through a
        // wrapper here.
        List<WorkflowButton> models = buttonInfoService.getList(query);
        return Result.okData(models);
    }

    @Operation(description = "查询")
    @GetMapping("/getById")
    public Result<WorkflowButton> getById(@RequestParam("id") Long id){
        // An unknown id yields null data wrapped in an ok result rather than an error.
        WorkflowButton entity = buttonInfoService.getById(id);
        return Result.okData(entity);
    }

    @Operation(description = "新增")
    @PostMapping("/add")
    public Result save(@RequestBody WorkflowButtonDTO dto){
        // Turning the DTO into a stored entity is left to addButtonEntity; nothing is checked here
        // first.
        buttonInfoService.addButtonEntity(dto);
        return Result.ok();
    }
    @Operation(description = "更新")
    @PostMapping("/updateById")
    public Result updateById(@RequestBody WorkflowButtonDTO dto){
        buttonInfoService.updateButtonEntity(dto);
        return Result.ok();
    }
    @Operation(description = "删除")
    @GetMapping("/deleteById")
    public Result deleteById(@RequestParam("id") Long id){
        // Loading the button first lets a missing id fail with BizException instead of deleting
        // nothing. The loaded entity is then passed to removeById.
        WorkflowButton button = buttonInfoService.getById(id);
        if(button == null){
            throw new BizException("获取实例不能为空，请核实！");
        }
        buttonInfoService.removeById(button);

        return Result.ok();
    }
}
