CREATE TABLE IF NOT EXISTS HM_UNDO_TASK (
    id BIGINT NOT NULL PRIMARY KEY,
    user_id VARCHAR(64),
    user_type INT,
    task_id VARCHAR(64),
    task_name VARCHAR(255),
    name VARCHAR(255),
    project_name VARCHAR(255),
    business_key VARCHAR(255),
    process_instance_id VARCHAR(64),
    start_user_id VARCHAR(64),
    start_user_name VARCHAR(255),
    start_time DATETIME,
    sender_id VARCHAR(64),
    sender_name VARCHAR(255),
    send_time DATETIME,
    end_time DATETIME,
    status INT DEFAULT 0,
    msg_status INT DEFAULT 0,
    is_workflow INT,
    target_url VARCHAR(1000),
    create_date DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS HM_WORKFLOW_BUTTON (
    id BIGINT NOT NULL PRIMARY KEY,
    button_code VARCHAR(64),
    button_name VARCHAR(255),
    button_theme VARCHAR(64),
    status INT,
    sort INT,
    create_time DATETIME,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS HM_WORKFLOW_CATEGORY (
    id BIGINT NOT NULL PRIMARY KEY,
    parent_id BIGINT,
    category_code VARCHAR(64),
    category_name VARCHAR(255),
    status INT,
    sort INT,
    create_time DATETIME,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS HM_SYN_EXPLOG (
    id BIGINT NOT NULL PRIMARY KEY,
    module_type INT,
    biz_type INT,
    biz_param VARCHAR(1000),
    exption_cause TEXT,
    content TEXT,
    remark VARCHAR(255),
    created_time DATETIME,
    updated_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS HM_WORKFLOW_INSTANCES (
    id BIGINT NOT NULL PRIMARY KEY,
    category VARCHAR(255),
    category_name VARCHAR(255),
    process_definition_id VARCHAR(64),
    process_definition_name VARCHAR(255),
    process_definition_key VARCHAR(255),
    process_definition_version INT,
    process_instance_id VARCHAR(64),
    process_instance_name VARCHAR(255),
    start_date DATETIME,
    end_date DATETIME,
    ended INT,
    starter VARCHAR(64),
    business_key VARCHAR(255),
    suspended INT,
    process_variables TEXT,
    created_time DATETIME,
    updated_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS HM_WORKFLOW_TASKS (
    id BIGINT NOT NULL PRIMARY KEY,
    process_instance_id VARCHAR(64),
    task_id VARCHAR(64),
    task_name VARCHAR(255),
    execution_id VARCHAR(64),
    create_date DATETIME,
    complete_date DATETIME,
    is_complete INT,
    assignee VARCHAR(64),
    task_state VARCHAR(64),
    task_variables TEXT,
    created_time DATETIME,
    updated_time DATETIME
) DEFAULT CHARSET = utf8mb4;
