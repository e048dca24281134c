# The village. Setup: map, player, NPCs (npc name row x y direction state script), tile events.
map 1 宁静村
player 216 240 3
npc 村民 0 60 400 3 1 /start.s:villager
npc 老人 0 312 96 3 5 /start.s:talker
npc 少女 0 384 140 0 5 /start.s:asker
npc 富翁 0 96 96 3 5 /start.s:gift
npc 村长 2 216 96 3 5 /start.s:elder
npc 说书人 0 216 176 3 5 /start.s:story
npc 商人 1 48 160 1 5 /start.s:shop
npc 史莱姆 3 312 456 2 1 /start.s:slime
npc 守卫 5 400 500 2 5 /start.s:guard
event 23 10 start.s:exit
event 23 11 start.s:exit
if opening 1 ready
set opening 1
say 村长|欢迎来到宁静村。村子外面有怪物出没，一定要小心。
say 艾咪|伊恩，等等我！我和你一起去。
join 1
@ready
end
@exit
load /forest.s 30 216 1
@villager
say 村民|今天天气真好。
msg 1500 村民哼着歌走开了。
end
@talker
say 老人|很久很久以前，这片大陆上住着一位勇敢的骑士。他骑着白马走遍了每一座山和每一条河，帮助了许许多多的人。后来黑暗降临，天空变得一片漆黑，怪物从四面八方涌进了村庄。骑士拔出了他的剑，和怪物战斗了三天三夜，一步也没有后退。最后，他把黑暗之剑封印在了遥远的神殿里，自己却再也没有回来。这个故事，村里的每个孩子都听过。骑士的盔甲至今还挂在村长家的墙上，每年春天，村里的人都会在墙下为他点起一盏灯。年轻人，如果你要出远门，一定要记住骑士的勇气。愿他的光芒永远照亮每一个远行的人回家的路。
end
@asker
say 少女|你喜欢这个村子吗？
ask 喜欢|不喜欢
case 0 like
case 1 dislike
end
@like
say 少女|太好了，我也很喜欢！
end
@dislike
say 少女|真遗憾，希望你以后会喜欢它。
end
@gift
if gift 1 gave
set gift 1
say 富翁|年轻人，这些送给你吧。
give 16 3
give 0 1
give 3 1
gold 500
end
@gave
say 富翁|好好用那些东西吧。
end
@elder
if task 2 thanks
if task 1 finish
set task 1
task main 0 1
say 村长|这封信你先拿着。等你准备好了，再来找我。
give 49 1
end
@finish
set task 2
task main 0 2
say 村长|谢谢你，这是给你的报酬。
gold 300
end
@thanks
say 村长|村子现在安全多了。
end
@story
say 说书人|让我给你讲一个故事。
call /scene.s:pan
call /scene.s:text
call /scene.s:still
call /scene.s:intro
call /scene.s:scroll
call /scene.s:reveal
call /scene.s:flash
call /scene.s:bars
call /scene.s:backdrop
call /scene.s:hide
call /scene.s:walk
call /scene.s:act
call /scene.s:timed
call /scene.s:patrol
call /scene.s:route
end
@guard
say 守卫|站住！别靠近我巡逻的地方。
end
@shop
say 商人|欢迎光临！看看有什么需要的吧。
shop
end
@slime
battle 4
if battle 2 fled
remove 史莱姆
@fled
end
