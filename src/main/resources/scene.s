# The scenes, one section each; the storyteller in /start.s calls them all.
@pan
picture 0 0 pan0 pan1 pan2
end
@text
picture 5 0 传说中，黑暗之剑沉睡在遥远的神殿深处，等待着被唤醒的那一天。
end
@still
picture 1 1500 pan1
end
@intro
intro 那一年，巨大的阴影掠过了宁静的小村庄，所有人都抬起头望向天空。
end
@scroll
scroll 96 0 8
scroll -96 0 8
end
@reveal
reveal pan1
end
@flash
flash 10
end
@bars
bars 1
walk 说书人 3 8
say 说书人|故事就这样开始了。
walk 说书人 2 8
bars 0
end
@backdrop
backdrop cloud
hide map 1
say 说书人|云在天上慢慢地飘。
hide map 0
backdrop off
end
@hide
hide ui 1
say 说书人|闭上眼睛，听我说。
hide ui 0
end
@walk
walk 说书人 0 8
walk 说书人 1 8
end
@act
act 说书人 2 3
end
@timed
timed 村民 6 20
end
@patrol
patrol 守卫
guard 你被守卫发现了！|守卫巡逻结束了。
end
@route
route 1 2
end
