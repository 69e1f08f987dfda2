/*
 * Reconciles two lists that a subclass supplies. sync runs initHistory to fill sourceList and
 * targetList, computes a list of SyncItem changes, then hands them to applyChanges, all under one
 * static lock. Subclasses define identity through matches and recency through compare. Each item
 * records which side's data wins (type 0 for source, 1 for target) and whether it is an update or
 * an insert.
 */
package cn.brivovia.gamemanager.biz.account.sync.store;

import cn.brivovia.gamemanager.biz.account.core.log.AccountLog;

import java.util.ArrayList;

/**
 * 数据同步基类：比较源数据与目标数据，按差集执行同步
 */
public abstract class SyncBase {
    /**
     * Because the lock is static, syncs of different instances and subclasses never run at the
     * same time.
     */
    private static byte[] LOCK = new byte[0];

    /**
     * Both lists are set by initHistory; sourceList must be non-null whenever targetList is,
     * because genDifferSets iterates it.
     */
    protected ArrayList sourceList;
    protected ArrayList targetList;

    /**
     * 同步：初始化数据，计算差集后执行同步操作
     */
    public void sync() {
        synchronized (LOCK) {
            AccountLog.debug("SyncBase<T>", "sync", "初始化获取登录历史");
            // 子类初始化获取源数据与目标数据
            initHistory();

            // 获取数据差集
            AccountLog.debug("SyncBase<T>", "sync", "获取差集");
            // initHistory must come first, because the diff reads the lists that call sets.
            ArrayList difSets = genDifferSets();

            // 更新同步：根据具体类调整
            AccountLog.debug("SyncBase<T>", "sync", "执行同步操作");
            applyChanges(difSets);
        }
    }

    /**
     * 计算源数据与目标数据的差集，目标数据为空时返回空列表
     * 
     * @return 需要同步的数据项
     */
    private ArrayList genDifferSets() {
        ArrayList dstsets = new ArrayList();
        boolean hasSameAccount = false;
        ArrayList skipArrays = new ArrayList();
        // A null target list produces no changes at all, not an insert for every source.
        if (null == targetList) {
            return dstsets;
        }
        for (int i = 0; i < sourceList.size(); i++) {
            hasSameAccount = false;
            SyncItem item = new SyncItem();
            for (int j = 0; j < targetList.size(); j++) {
                // Only the first matching target is used for each source; any later matches are
                // ignored.
                if (matches(targetList.get(j), sourceList.get(i))) {
                    item.operation = "update";
                    // A positive compare means the target is newer, so its data wins with type 1.
                    // A negative one means the source wins with type 0. Zero adds no item but
                    // still counts as matched.
                    if (compare(targetList.get(j), sourceList.get(i)) > 0) {
                        item.data = targetList.get(j);
                        item.type = 1;
                        AccountLog.debug("SyncBase<T>", "genDifferSets", "存在账号，该记录从sd卡更新到内部存储");
                        dstsets.add(item);
                    } else if (compare(targetList.get(j), sourceList.get(i)) < 0) {
                        item.data = sourceList.get(i);
                        item.type = 0;
                        AccountLog.debug("SyncBase<T>", "genDifferSets", "存在账号，该记录从内部存储更新到sd卡");
                        dstsets.add(item);
                    }
                    hasSameAccount = true;
                    // j is boxed to Integer here, and the later contains(k) boxes k the same way,
                    // so equal indices compare equal.
                    skipArrays.add(j);
                    break;
                }
            }

            if (!hasSameAccount) {
                AccountLog.debug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从内部存储插入到sd卡");
                item.data = sourceList.get(i);
                item.type = 0;
                item.operation = "insert";
                dstsets.add(item);
            }
        }

        // Targets that no source matched are inserted with type 1. For example, sources [A, B] and
        // targets [A', C] with A' newer give: update A' (type 1), insert B (type 0), insert C
        // (type 1).
        for (int k = 0; k < targetList.size(); k++) {
            if (!skipArrays.contains(k)) {
                SyncItem item = new SyncItem();
                item.type = 1;
                item.data = targetList.get(k);
                item.operation = "insert";
                dstsets.add(item);
                AccountLog.debug("SyncBase<T>", "genDifferSets", "不存在账号，该记录从sd卡更新到内部存储");
            }
        }
        return dstsets;
    }

    /**
     * 按照某个规则，比较目标数据是否较原数据有变更
     * 
     * @param target 目标数据
     * @param source 原数据
     * @return 两个数据在指定规则下大于、等于或小于0
     */
    protected abstract int compare(Object target, Object source);

    /**
     * 按照某个规则，解析判断目标数据与原数据是否对应同一份数据，这个是compare的前提
     * 
     * @param target 目标数据
     * @param source 原数据
     * @return 两个数据是否同一份数据
     */
    protected abstract boolean matches(Object target, Object source);

    /**
     * 按差集执行同步
     * 
     * @param difSets 变更同步的数据表
     */
    protected abstract void applyChanges(ArrayList difSets);

    /**
     * 子类初始化获取数据
     */
    protected abstract void initHistory();

}
